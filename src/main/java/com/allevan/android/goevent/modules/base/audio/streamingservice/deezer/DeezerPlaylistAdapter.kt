/*
 * Playlist adapter with the Deezer look: it names the image that marks the playing row and colours
 * each row's text black, with black_75 for the other two states. Normal and selected rows get the
 * same colour list, so the two states look the same.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.content.Context
import android.widget.TextView

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlaylistAdapter

class DeezerPlaylistAdapter(
		context: Context?,
		items: List<GOAudioTrackItem>,
		audioManager: GOAudioManager?
) : AudioPlaylistAdapter(context, items, audioManager) {
	override val playingSongImage: String = "audioplayer_deezer_trackszone_playindicator"

	override fun setNormalTextView(view: TextView?) {
		view?.setTextColor(GOColorManager.from(context).getColorStateList("black", "black_75", "black_75"))
	}

	override fun setSelectedTextView(view: TextView?) {
		view?.setTextColor(GOColorManager.from(context).getColorStateList("black", "black_75", "black_75"))
	}
}
