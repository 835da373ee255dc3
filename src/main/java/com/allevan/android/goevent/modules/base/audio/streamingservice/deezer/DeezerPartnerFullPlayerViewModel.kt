/*
 * Deezer-styled full audio player screen built on the shared full-player base, which calls the
 * overridden hooks to pick layouts, build the playlist adapter and switch the current-track zone
 * between loading, idle and playing. Display mode decides which layouts and which
 * streaming-service button are used, so findStreamingServiceButton and
 * streamingServiceButtonLayoutId must stay in step. Login and link state come from the user
 * session and encrypted preferences when the object is built, and they decide whether the footer
 * button is hidden or opens a Deezer link.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.deezer.sdk.model.Track
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUserSession
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlaylistAdapter
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel

import java.util.Locale

/**
 * Player model for Deezer content; the mode passed in selects Radio, Playlist or other layouts for
 * the whole screen.
 */
class DeezerPartnerFullPlayerViewModel(
	override var mode: AudioPlayerDisplayModeNext,
	private val connectionListener: AudioServiceConnectionListener?,
	override val activity: FragmentActivity?,
	val arguments: Bundle?,
	override val audioManager: GOAudioManager?
) : BasicFullPlayerViewModel(activity, audioManager) {
	/**
	 * Both values are null when arguments is null or the key is absent.
	 */
	private val audioUrl = arguments?.getString("com.allevan.android.goevent.args.AUDIO_URL")
	private val deezerTracks = arguments?.getParcelableArrayList<Track>("com.allevan.android.goevent.args.DEEZER_TRACKS")
	@Suppress("MemberVisibilityCanPrivate")
	override var provider = AudioPlayerProvider.Deezer
	/**
	 * Formats to "/media/player/playlist/deezer".
	 */
	override var metricsViewName: String? = String.format(Locale.US, "/media/player/playlist/%s", "deezer")

	override val backgroundColor = Color.WHITE

	/*
 * UI
 */

	override fun getAudioPlaylistAdapter(mItems: List<GOAudioTrackItem>): AudioPlaylistAdapter =
		DeezerPlaylistAdapter(activity, mItems, audioManager)

	override val streamingServiceLabel: String? get() {
		return GOTextManager.from(activity).getString(502345)
	}

	override val streamingServiceLogo: Drawable get() {
		return GOImageManager.from(activity).getDesignDrawable("deezer_header")
	}

	/**
	 * Without an activity there is nothing to build the connect listener from, so no click handler
	 * is returned.
	 */
	override val streamingServiceListener: View.OnClickListener? get() {
		return if (activity != null)
			DeezerServiceOnConnectListener(
				activity, connectionListener
			) else null
	}

	override val currentTrackZoneLayout: Int get() {
		// Radio mode uses the large current-track zone; every other mode uses the small one.
		return if (mode == AudioPlayerDisplayModeNext.Radio)
			R.layout.audioplayer_deezer_full_current_track_zone_big
		else
			R.layout.audioplayer_deezer_full_current_track_zone_little
	}

	override val streamingServiceButtonLayoutId: Int get() {
		// Playlist mode inflates the tracklist button layout, whose button id
		// findStreamingServiceButton looks up for the same mode.
		return if (mode == AudioPlayerDisplayModeNext.Playlist)
			R.layout.audioplayer_deezer_tracklist_button
		else
			R.layout.audioplayer_deezer_playlist_button
	}

	override fun createView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		(activity as? GOBlurModalOneFragmentActivity?)?.setCloseButton("audioplayer_arrow_close")
		return super.createView(inflater, container, savedInstanceState)
	}

	override fun currentTrackLoading() {
		mFullPlayerView?.findViewById<AudioPlayerButton>(R.id.audioplayer_current_track_zone_player_button)?.setState(
			AudioPlayerButton.State.Loading)
		mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_loading)?.visibility = View.VISIBLE
		mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_track_infos)?.visibility = View.GONE
		mFullPlayerView?.findViewById<Button>(R.id.audioplayer_current_track_zone_action_bar_sharing)?.isEnabled = false
	}

	override fun currentTrackIdle() {
		mFullPlayerView?.findViewById<AudioPlayerButton>(R.id.audioplayer_current_track_zone_player_button)?.setState(
			AudioPlayerButton.State.Play)
		mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_loading)?.visibility = View.GONE
		mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_track_infos)?.visibility = View.VISIBLE
		mFullPlayerView?.findViewById<Button>(R.id.audioplayer_current_track_zone_action_bar_sharing)?.isEnabled = true
	}

	override fun currentTrackPlaying() {
		// When the audio manager handles pause, the button shows Pause; otherwise playback can
		// only be stopped, so it shows Stop.
		if (audioManager?.isHandlingPause == true) {
			mFullPlayerView?.findViewById<AudioPlayerButton>(R.id.audioplayer_current_track_zone_player_button)?.setState(
				AudioPlayerButton.State.Pause)
		} else {
			mFullPlayerView?.findViewById<AudioPlayerButton>(R.id.audioplayer_current_track_zone_player_button)?.setState(
				AudioPlayerButton.State.Stop)
		}
		mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_loading)?.visibility = View.GONE
		mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_track_infos)?.visibility = View.VISIBLE
		mFullPlayerView?.findViewById<Button>(R.id.audioplayer_current_track_zone_action_bar_sharing)?.isEnabled = true
	}

	override fun setCurrentTrackView(track: GOAudioTrackItem) {
		// The base class fills the track fields first; only the colours and the Radio button text
		// are changed here.
		super.setCurrentTrackView(track)
		mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.setTextColor(
			GOColorManager.from(activity).getColor("black"))
		mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.setTextColor(
			GOColorManager.from(activity).getColor("black"))
		mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.setTextColor(
			GOColorManager.from(activity).getColor("black"))
		// In Radio mode the service button shows the artist name inserted into a localized format
		// string; tracks with no artist keep the current text.
		if (track.artistName != null && mode == AudioPlayerDisplayModeNext.Radio) {
			findStreamingServiceButton()?.text = String.format(
				Locale.US,
				GOTextManager.from(activity).getString(502301),
				track.artistName)
		}
	}

	override fun setBottomViewLayout() {
		// The button loses its background and clicks so that taps reach its parent, which holds
		// the handler.
		GCViewUtils.setBackground(findStreamingServiceButton(), null)
		findStreamingServiceButton()?.isClickable = false

		// When the user is logged in and linked, the footer button is hidden and emptied;
		// otherwise it shows the service label and opens a Deezer link.
		if (footerHidden) {
			findStreamingServiceButton()?.visibility = View.GONE
			findStreamingServiceButton()?.text = null
		} else {
			findStreamingServiceButton()?.text = streamingServiceLabel
			findStreamingServiceButton()?.transformationMethod = null
			(findStreamingServiceButton()?.parent as View).isClickable = true
			(findStreamingServiceButton()?.parent as View).setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					// Nothing happens on tap once the activity is gone.
					activity?.let {
						GOUrlHelper().openUrl(it.applicationContext,
							GOTextManager.from(activity).getString(502346))
					}
				}
			})
		}
	}

	override fun setPlayerViewLayout() {
		val textManager = GOTextManager.from(activity)
		if (mode == AudioPlayerDisplayModeNext.Playlist) {
			// List separators are coloured only in Playlist mode, where the track list is shown.
			GOColorManager.from(activity).setListSeparatorColor(mFullPlayerView?.findViewById<ListView>(android.R.id.list),
				"audioPlayer_artistAndTrack_text")
		}

		val playerButton = mFullPlayerView?.findViewById<AudioPlayerButton>(R.id.audioplayer_current_track_zone_player_button)
		playerButton?.setPlayDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_play", "black"))
		playerButton?.setPauseDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_pause", "black"))
		playerButton?.setStopDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_stop", "black"))
		// The progress ring draws black over a lighter black_33 track.
		playerButton?.progressCircle?.setBackgroundPaintColor(GOColorManager.from(activity).getColor("black_33"))
		playerButton?.progressCircle?.setProgressPaintColor(GOColorManager.from(activity).getColor("black"))
		playerButton?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				// Taps toggle between play and stop; the button's Pause state is set by
				// currentTrackPlaying, not here.
				audioManager?.togglePlayStop()
			}
		})

		mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_loading)?.setText(
			textManager.getString(
				110))
		mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_loading)?.setTextColor(
			GOColorManager.from(activity).getColor("black_33"))
		// The sharing button is hidden; the state methods still toggle its enabled flag, but it
		// stays invisible.
		mFullPlayerView?.findViewById<Button>(R.id.audioplayer_current_track_zone_action_bar_sharing)?.visibility = View.GONE
	}

	/*
	 * MISC
	 */

	private fun findStreamingServiceButton(): Button? {
		// The id must match the layout chosen by streamingServiceButtonLayoutId for the same mode,
		// or every lookup returns null.
		return if (mode == AudioPlayerDisplayModeNext.Playlist)
			mFullPlayerView?.findViewById(R.id.audioplayer_streaming_service_tracklist_button)
		else mFullPlayerView?.findViewById(R.id.audioplayer_streaming_service_playlist_button)
	}

	/**
	 * Null when there is no activity. It must be declared before loggedIn and deezerLinked,
	 * because property initializers run in declaration order.
	 */
	private val preferences: SecureSharedPreferences? =
		activity?.let {
			SecureSharedPreferences(GOUtils.getDeezer(), it.applicationContext)
		}

	/**
	 * True when the Deezer session is valid and a status is stored (-1 is the default for a
	 * missing key). If preferences is null, null != -1 holds, so only the session decides.
	 */
	override var loggedIn = GOUserSession.from(activity).gcDeezer.let {
		it.isSessionValid && (preferences?.getInt("status", -1) != -1)
	}

	/**
	 * Example: valid session with status 1 gives loggedIn true and deezerLinked true; with status
	 * 0, loggedIn is true but deezerLinked is false.
	 */
	private var deezerLinked =
		loggedIn && (preferences?.getInt("status", -1) != 0)

	/**
	 * Decided once at construction; setBottomViewLayout reads it to hide the footer or to show the
	 * link.
	 */
	private val footerHidden = loggedIn && deezerLinked
}
