/*
 * Bottom player for the Apple Music provider. Its activity and audioManager getters return the
 * values given to the constructor. It reuses the basic bottom player view unchanged, except for
 * the artwork slot. After the superclass builds the streaming-service view, the artwork image is
 * given an auto-colored Apple Music widget drawable and made visible. The view returned by the
 * superclass is passed back as is.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.modules.base.audio.player.bottom.BasicBottomPlayerViewModel

class AppleMusicBottomPlayerViewModel(private val activity2: FragmentActivity?, private val audioManager2: GOAudioManager?) : BasicBottomPlayerViewModel(activity2, audioManager2) {

    override val activity: FragmentActivity?
        get() = activity2

    override val audioManager: GOAudioManager?
        get() = audioManager2

    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        val view =  super.createStreamingServiceView(inflater, container)

        // The lookup runs after the superclass call; if mBottomView or the image is missing, the
        // artwork step is skipped silently.
        val artworkView = mBottomView?.findViewById<ImageView>(R.id.audioplayer_current_track_zone_image)
        artworkView?.setImageDrawable(AutoColorDrawable(activity, "apple_music_player_widget"))
        artworkView?.visibility = View.VISIBLE

        return view
    }
}
