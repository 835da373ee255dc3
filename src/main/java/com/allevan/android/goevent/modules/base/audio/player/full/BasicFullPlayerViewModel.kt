/*
 * Builds the full-screen audio player view and keeps it in step with playback. createView inflates
 * a skeleton layout and fills its view stubs with a current-track zone, a track list (Playlist
 * mode only), a streaming-service footer and an error view that starts hidden. It then styles the
 * player controls and the footer. The later callbacks (loading, idle, playing, progress, track
 * info, error, tracks) find children of the stored root by id, so they do nothing until createView
 * has run. The mode, loggedIn and layout properties are read during createView, so they must be
 * set before it is called.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton

/**
 * Open base for the full player; subclasses can swap layouts, colors and the streaming-service
 * footer by overriding the open properties and the two setup methods.
 */
open class BasicFullPlayerViewModel(
    open val activity: FragmentActivity?,
    open val audioManager: GOAudioManager?
) : FullPlayerViewModelInterface {

    /**
     * Defaults: a logged-in user with Playlist mode, so the footer button stays inert and the
     * track list is inflated unless these are changed before createView.
     */
    override var provider: AudioPlayerProvider = AudioPlayerProvider.NoProvider
    override var loggedIn: Boolean = true
    override var metricsViewName: String? = "NO_ANALYTICS"
    override var mode: AudioPlayerDisplayModeNext = AudioPlayerDisplayModeNext.Playlist

    /**
     * Base getter returns null, so the footer button gets no click action unless a subclass
     * supplies one.
     */
    open val streamingServiceListener: View.OnClickListener?
        get() = null
    open val streamingServiceLabel :  String? = null
    open val streamingServiceLogo: Drawable?  = null

    /**
     * Recomputed from mode on every read; setCurrentTrackView compares against it at call time, so
     * the placeholder follows the current mode rather than the layout that was actually inflated.
     */
    open val currentTrackZoneLayout: Int
        @LayoutRes
        get() {
            return  if(mode == AudioPlayerDisplayModeNext.Radio) {
                R.layout.audioplayer_full_current_track_zone_big
            } else {
                R.layout.audioplayer_deezer_full_current_track_zone_little
            }
        }
    open val tracksLayoutId: Int
        @LayoutRes
        get() = R.layout.audioplayer_tracks_zone

    open val streamingServiceButtonLayoutId: Int
        @LayoutRes
        get() = R.layout.audioplayer_streaming_service_button

    open val errorViewLayoutId: Int
        @LayoutRes
        get() = R.layout.audioplayer_full_error

    open val backgroundColor: Int
        @ColorInt
        get() = Color.BLACK

    /**
     * Root of the inflated skeleton; null until createView, and every lookup below goes through it
     * with safe calls.
     */
    var mFullPlayerView: View? = null
    var currentTrackView: View? = null
    var tracksListView: View? = null
    var streamingFooterView: View? = null
    var errorView: View? = null

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        (activity as? GOBlurModalOneFragmentActivity)?.setBlurColor(backgroundColor)

        // Inflated without attaching to the container; the returned view is attached by the
        // caller.
        mFullPlayerView =  inflater.inflate(R.layout.audioplayer_skeleton, container, false)

        val currentTrackZoneLayout =  currentTrackZoneLayout

        // A subclass that returns zero or less here makes createView throw, since the
        // current-track zone is mandatory.
        if (currentTrackZoneLayout > 0) {
            val currentTrackZoneStub = mFullPlayerView?.findViewById<ViewStub>(R.id.audioplayer_current_track_zone)
            currentTrackZoneStub?.layoutResource = currentTrackZoneLayout
            currentTrackView = currentTrackZoneStub?.inflate()
        } else {
            throw IllegalArgumentException("Your fragment need to have a currentZoneLayout!!!")
        }

        // In Radio mode the tracks stub is never inflated, so tracksListView stays null and
        // getSongListView returns null.
        if(mode == AudioPlayerDisplayModeNext.Playlist) {
            val tracksLayoutId =  tracksLayoutId
            if (tracksLayoutId > 0) {
                // The non-null cast requires the skeleton root and this stub to exist; otherwise
                // it throws instead of skipping.
                val tracksZoneStub = mFullPlayerView?.findViewById<ViewStub>(R.id.audioplayer_tracks_zone) as ViewStub
                tracksZoneStub.layoutResource= tracksLayoutId
                tracksListView = tracksZoneStub.inflate()
            }
        }

        // Returning zero or less from the override leaves the footer stub uninflated, and
        // setBottomViewLayout then finds no button.
        if (streamingServiceButtonLayoutId > 0) {
            val streamingServiceZoneStub = mFullPlayerView?.findViewById<ViewStub>(R.id.audioplayer_streaming_service_zone) as ViewStub
            streamingServiceZoneStub.layoutResource = streamingServiceButtonLayoutId

            streamingFooterView = streamingServiceZoneStub.inflate()
        }

        // The error zone is inflated up front but kept GONE until showError makes it visible.
        if (errorViewLayoutId > 0) {
            val errorStub = mFullPlayerView?.findViewById<ViewStub>(R.id.audioplayer_error) as ViewStub
            errorStub.layoutResource = errorViewLayoutId
            errorView = errorStub.inflate()
            errorView?.visibility = View.GONE
        }

        // Styling runs only after all stubs are inflated, because it looks up views that live
        // inside the inflated zones.
        setPlayerViewLayout()
        setBottomViewLayout()

        return mFullPlayerView
    }

    /**
     * Does the same as the logged-in branch of setBottomViewLayout, making the footer button inert
     * with no background or label; it does not update the loggedIn field.
     */
    override fun refreshAfterLogin() {
        val streamingButton = mFullPlayerView?.findViewById(R.id.audioplayer_streaming_service_button) as Button?
        streamingButton?.isClickable =false
        GCViewUtils.setBackground(streamingButton, null)
        streamingButton?.text = null
    }

    /**
     * Hands the activity and audio manager to the adapter so list rows share the same player.
     */
    override fun getAudioPlaylistAdapter(mItems: List<GOAudioTrackItem>): AudioPlaylistAdapter {
        return AudioPlaylistAdapter(activity, mItems, audioManager)
    }

    /**
     * Only Playlist mode has a list; the list view comes from the inflated tracks layout under the
     * platform list id.
     */
    override fun getSongListView(): ListView? {
        if(mode == AudioPlayerDisplayModeNext.Playlist) {
            return mFullPlayerView?.findViewById(android.R.id.list) as ListView?
        }
        return null

    }

    /**
     * Hides the track zones and fills the error title and subtitle from the bundle; a missing key
     * leaves the text null.
     */
    override fun showError(bundle: Bundle) {
        currentTrackView?.visibility = View.GONE
        tracksListView?.visibility = View.GONE

        errorView?.findViewById<TextView>(R.id.audioplayer_modal_error_title)?.text = bundle.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE")
        errorView?.findViewById<TextView>(R.id.audioplayer_modal_error_title)?.setTextColor(GOColorManager.from(activity).getColor("audioPlayerFull_trackInfo_text"))

        errorView?.findViewById<TextView>(R.id.audioplayer_modal_error_subtitle)?.text = bundle.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE")
        errorView?.findViewById<TextView>(R.id.audioplayer_modal_error_subtitle)?.setTextColor(GOColorManager.from(activity).getColor("audioPlayerFull_trackInfo_text"))

        errorView?.visibility = View.VISIBLE
    }

    /**
     * Reverses showError; views that were never inflated stay null and are skipped.
     */
    override fun showTracks() {
        errorView?.visibility = View.GONE
        currentTrackView?.visibility = View.VISIBLE
        tracksListView?.visibility = View.VISIBLE
    }


    /**
     * Styles the current-track zone: the play button's drawables, progress colors and click
     * action, the loading text, and the share button.
     */
    open fun setPlayerViewLayout() {

        val textManager = GOTextManager.from(activity)

        if(mode == AudioPlayerDisplayModeNext.Playlist) {
            // Separator coloring applies only when the list exists, that is in Playlist mode.
            GOColorManager.from(activity).setListSeparatorColor(mFullPlayerView?.findViewById(android.R.id.list) as ListView?, "audioPlayer_artistAndTrack_text")
        }

        val playerButton = mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_player_button) as AudioPlayerButton?

        playerButton?.setPlayDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_play", "white"))
        playerButton?.setPauseDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_pause", "white"))
        playerButton?.setStopDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_stop", "white"))

        val progressCircle = playerButton?.getProgressCircle()

        progressCircle?.setBackgroundPaintColor(GOColorManager.from(activity).getColor("audioPlayerWidgetFull_radialCounter_totalTime"))
        progressCircle?.setProgressPaintColor(GOColorManager.from(activity).getColor("audioPlayerWidgetFull_radialCounter_elapsedTime"))

        // A tap toggles playback through the audio manager; with a null manager it does nothing.
        playerButton?.setOnClickListener { audioManager?.togglePlayStop() }

        // Loading text comes from the text manager by numeric id and is shown only while a track
        // is loading.
        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_loading)?.text = textManager.getString(110)
        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_loading)?.setTextColor(
            GOColorManager.from(
                activity
            ).getColor("audioPlayerFull_trackInfo_text"))

        val shareTrackButton = mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing) as AppCompatButton?

        shareTrackButton?.setTextColor(GOColorManager.from(activity).getColor("audioPlayerFull_trackInfo_text"))

        // The share label differs by mode, chosen from two text ids.
        if(mode == AudioPlayerDisplayModeNext.Radio) {
            shareTrackButton?.text = textManager.getString(101102)
        } else {
            shareTrackButton?.text = textManager.getString(101101)
        }

        shareTrackButton?.setCompoundDrawablesWithIntrinsicBounds(
            GOImageManager.from(activity).getDesignColoredDrawable("deezer_share",  "white_33", "white", "white_33", PorterDuff.Mode.SRC_ATOP),
            null, null, null
        )

        // Reads the current track when tapped, not when set up, so it shares whatever is playing;
        // with no track the tap does nothing. For a live item the metric type is share_radio,
        // otherwise share_track, and it is sent both as a social metric and as a user share event.
        shareTrackButton?.setOnClickListener {
            val currentTrack = audioManager?.getCurrentTrack()
            if (currentTrack != null) {
                val shareURL = currentTrack.getShareURL()

                val fullUri = Uri.parse(shareURL)
                ShareDialog(activity).show(ShareLinkContent.Builder().setContentUrl(fullUri).build())

                val shareType = if (currentTrack.isLiveItem()) "share_radio"
                else "share_track"


                GOMetricsManager.from(activity).sendSocial("facebook", shareType, metricsViewName)

                val bundle = Bundle()
                bundle.putString("event_service", "facebook")
                bundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction(shareType))
                bundle.putString("event_identifier", metricsViewName)

                GOMetricsManager.from(activity).sendUserEvent("share", bundle)
            }

        }

        // Enabled at setup; currentTrackLoading disables it and the idle and playing callbacks
        // enable it again.
        shareTrackButton?.isEnabled = true
    }

    /**
     * Logged-in users get an inert footer button; otherwise it gets a rounded pressed/selected
     * background, the service label and the service click listener.
     */
    open fun setBottomViewLayout() {
        val button = mFullPlayerView?.findViewById(R.id.audioplayer_streaming_service_button) as Button?

        button?.setTextColor(GOColorManager.from(activity).getColorStateList("audioPlayer_artistAndTrack_text", "audioPlayer_artistAndTrack_text_selected", "audioPlayer_artistAndTrack_text_selected"))
        button?.setCompoundDrawablesWithIntrinsicBounds(streamingServiceLogo, null, null, null)
        if (loggedIn) {
            button?.isClickable = false
            GCViewUtils.setBackground(button, null)
            button?.text = null
        } else {
            val buttonBackgroundDrawable = GOColorManager.from(activity)
                .getButtonRoundedBackgroundDrawable("audioPlayerFull_streamingService_buttonBackground_normal", "audioPlayerFull_streamingService_buttonBackground_pressed", "audioPlayerFull_streamingService_buttonBackground_selected", null, 0)

            GCViewUtils.setBackground(button, buttonBackgroundDrawable)
            button?.text = streamingServiceLabel
            button?.setOnClickListener(streamingServiceListener)
        }
    }


    /**
     * Loading state: the button shows Loading, the loading text replaces the track info, and
     * sharing is disabled until the track is ready.
     */
    override fun currentTrackLoading() {

        (mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_player_button) as AudioPlayerButton?)?.setState(AudioPlayerButton.State.Loading)
        mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_loading)?.visibility = View.VISIBLE
        mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_track_infos)?.visibility = View.GONE
        mFullPlayerView?.findViewById<Button>(R.id.audioplayer_current_track_zone_action_bar_sharing)?.isEnabled = false
    }

    /**
     * Idle state: the button offers Play, track info is shown and sharing is enabled.
     */
    override fun currentTrackIdle() {
        (mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_player_button) as AudioPlayerButton?)?.setState(AudioPlayerButton.State.Play)
        mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_loading)?.visibility = View.GONE
        mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_track_infos)?.visibility = View.VISIBLE
        mFullPlayerView?.findViewById<Button>(R.id.audioplayer_current_track_zone_action_bar_sharing)?.isEnabled = true
    }

    /**
     * Playing state: if the manager can pause, the button shows Pause; otherwise (false or a null
     * manager) it shows Stop.
     */
    override fun currentTrackPlaying() {
        if (audioManager?.isHandlingPause() == true) {
            (mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_player_button) as AudioPlayerButton?)?.setState(AudioPlayerButton.State.Pause)
        } else {
            (mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_player_button) as AudioPlayerButton?)?.setState(AudioPlayerButton.State.Stop)
        }
        mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_loading)?.visibility = View.GONE
        mFullPlayerView?.findViewById<View>(R.id.audioplayer_current_track_zone_track_infos)?.visibility = View.VISIBLE
        mFullPlayerView?.findViewById<Button>(R.id.audioplayer_current_track_zone_action_bar_sharing)?.isEnabled = true
    }

    /**
     * Passes progress straight to the player button's progress circle; its scale is set by the
     * button, not here.
     */
    override fun updateSongProgress(progress: Int) {
        (mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_player_button) as AudioPlayerButton?)?.setProgress(progress)
    }

    /**
     * Fills title, artist and duration from the track, then loads its image with a placeholder
     * that is also used on error.
     */
    override fun setCurrentTrackView(track: GOAudioTrackItem) {

        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.text = track.getTrackName()
        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.setTextColor(GOColorManager.from(activity).getColor("audioPlayerFull_trackInfo_text"))

        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.text = track.getArtistName()
        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.setTextColor(GOColorManager.from(activity).getColor("audioPlayerFull_trackInfo_text"))
        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.text = track.getTrackDuration()
        mFullPlayerView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.setTextColor(GOColorManager.from(activity).getColor("audioPlayerFull_trackInfo_text"))

        // The small placeholder is the default; only the big current-track layout (Radio mode)
        // switches to the big one.
        var placeholder: String = "audioplayerwidget_artistpicture_defaultsmall"

        if (currentTrackZoneLayout == R.layout.audioplayer_full_current_track_zone_big) {
            placeholder = "audioplayerwidget_artistpicture_defaultbig"
        }

        GOImageManager.from(activity).setImageWithPlaceHolderAndError(track.getImageURL(),
            mFullPlayerView?.findViewById(R.id.audioplayer_current_track_zone_image) as ImageView?, placeholder, placeholder)
    }
}
