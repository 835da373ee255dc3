/*
 * Builds a compact bottom player strip, reads the stream link from config, and keeps the strip's
 * title, subtitle, loading text and player button in step with GOAudioManager.
 * createStreamingServiceView must run first, because it fills the view fields that every other
 * method reads. The set*Track methods and updateTrackProgress cast mAudioPlayerButton to
 * AudioPlayerButton without a null check. A tap on the strip or an upward fling opens the full
 * player as a blurred modal activity, while the strip's button toggles playback. openFullPlayer
 * passes one of three things: the configured link, the current track's link, or only a playing
 * flag.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom

import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed
import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext

import kotlin.math.abs

open class BasicBottomPlayerViewModel(
        open val activity: FragmentActivity?,
        open val audioManager: GOAudioManager?
) : View.OnTouchListener, BottomPlayerViewModelInterface {
    /**
     * Root of the inflated strip; it is null until createStreamingServiceView runs, and it stays
     * null when the inflater is null.
     */
    open var mBottomView: View? = null
    /**
     * Group of the track info views; it is hidden while content loads and shown in every other
     * state.
     */
    open var mTrackView: Group? = null
    open var mLoadingText: TextView? = null
    open var mTrackTitle: TextView? = null
    open var mTrackSubtitle: TextView? = null
    open var mEmptyTextView: TextView? = null

    /**
     * Created in createStreamingServiceView; while it is null, onTouch reports no fling and taps
     * still reach the click listener.
     */
    private var gestureDetector: GestureDetector? = null
    /**
     * The type and link come from config in createStreamingServiceView; openFullPlayer sends them
     * only when no track is loaded.
     */
    private var audioType: GOAudioConstants.AudioType? = null
    private var audioUrl: String? = null
    open var mAudioPlayerButton: View? = null


    // touch event opening the full player
    // manage two events
    // case 1 : click to open full player
    // case 2: fling to open full player
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Every event goes to the fling detector; false lets the view still get the event, so its
        // own ACTION_UP fires the click listener (open full player). After a fling the view gets
        // a cancel instead, so the click does not fire too.
        val flung = event?.let { gestureDetector?.onTouchEvent(it) } ?: false
        if (flung && event != null) {
            val cancel = MotionEvent.obtain(event)
            cancel.action = MotionEvent.ACTION_CANCEL
            v?.onTouchEvent(cancel)
            cancel.recycle()
        }
        return flung
    }

    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        mBottomView = inflater?.inflate(R.layout.audioplayer_basic_bottom, container, false)
        // radio_url takes priority; playlist_url is read only when radio_url is null or empty.
        audioUrl = GOConfigManager.from(activity).getString("radio_url")
        // The type stays AudioTypeUnknown when both keys are empty, because the recognizer is then
        // skipped.
        audioType = GOAudioConstants.AudioType.AudioTypeUnknown
        if (TextUtils.isEmpty(audioUrl))
            audioUrl = GOConfigManager.from(activity).getString("playlist_url")
        // A null link counts as empty here, so the recognizer only ever gets a non-empty string.
        if (audioUrl?.isNotEmpty() ?: false)
            audioType = GOLinkRecognizer.getAudioTypeFromLink(audioUrl)


        mBottomView?.setBackgroundColor(GOColorManager.from(activity?.baseContext).getColor("audioPlayer_bottom_background"))

        // onTouch sends every event to this detector, and it reports true only for an upward
        // fling.
        gestureDetector = GestureDetector(activity, GestureListener())
        mBottomView?.setOnClickListener {
            openFullPlayer()
        }
        mBottomView?.setOnTouchListener(this)

        mBottomView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_loading)?.text = GOTextManager.from(activity).getString(110)
        mTrackTitle = mBottomView?.findViewById(R.id.audioplayer_current_track_zone_title)
        mTrackSubtitle = mBottomView?.findViewById(R.id.audioplayer_current_track_zone_subtitle)
        mTrackTitle?.setTextColor(GOColorManager.from(activity).getColor("white"))
        mTrackSubtitle?.setTextColor(GOColorManager.from(activity).getColor("white_77"))

        // This is the same view that got its text above; it is stored so the state methods can
        // show and hide it.
        mLoadingText = mBottomView?.findViewById(R.id.audioplayer_current_track_zone_loading)
        mLoadingText?.setTextColor(GOColorManager.from(activity).getColor("white"))

        // The button is stored as a plain View but cast to AudioPlayerButton below and in each
        // state method, so a missing view or a different type at this id throws.
        mAudioPlayerButton = mBottomView?.findViewById(R.id.audioplayer_current_track_zone_player_button)

        (mAudioPlayerButton as AudioPlayerButton).setPlayDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_play", "white"))
        (mAudioPlayerButton as AudioPlayerButton).setPauseDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_pause", "white"))
        (mAudioPlayerButton as AudioPlayerButton).setStopDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_stop", "white"))
        (mAudioPlayerButton as AudioPlayerButton).progressCircle?.setBackgroundPaintColor(GOColorManager.from(activity).getColor("white_33"))
        (mAudioPlayerButton as AudioPlayerButton).progressCircle?.setProgressPaintColor(GOColorManager.from(activity).getColor("white"))
        // toggles playback, or opens the full player when status is 0 and no track is loaded
        mAudioPlayerButton?.setOnClickListener{
            // For example, status 0 with a loaded track still toggles; the full player opens only
            // when status is 0 and there is also no track.
            if (!(audioManager?.getPlayerStatus() == 0 && audioManager?.currentTrack == null)) {
                audioManager?.togglePlayStop()
            } else {
                openFullPlayer()
            }
        }

        mEmptyTextView = mBottomView?.findViewById(R.id.audioplayer_bottom_empty_text)
        mEmptyTextView?.setTextColor(GOColorManager.from(activity).getColor("white"))
        mEmptyTextView?.text = GOTextManager.from(activity).getString(101117)

        mTrackView = mBottomView?.findViewById(R.id.audioplayer_current_track_zone_track_infos)

        val artworkImageView = mBottomView?.findViewById<ImageView>(R.id.audioplayer_current_track_zone_image)

        // The artwork is always hidden in this basic strip.
        artworkImageView?.visibility = View.GONE

        // Sets the initial text and the empty-state visibility before the view is returned.
        updateCurrentTrack(audioManager)

        return mBottomView
    }

    /** opens the full player on an upward fling */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Vertical speed must dominate. With velocityY -900 and velocityX 300, the full player
            // opens. With velocityY -200 and velocityX 500, the call falls through to the default,
            // which returns false.
            if (abs(velocityY) > abs(velocityX)) {
                // Screen y grows downward, so a negative velocityY means an upward fling.
                if (velocityY < 0) {
                    openFullPlayer()
                    return true
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

    }

    /**
     * The empty message and the three track widgets are always opposite: true shows only the
     * message, false shows only the track widgets.
     */
    override fun setEmptyVisibility(isEmpty: Boolean) {
        mEmptyTextView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        mTrackTitle?.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        mTrackSubtitle?.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        mAudioPlayerButton?.visibility = if (!isEmpty) View.VISIBLE else View.GONE
    }

    override fun updateCurrentTrack(audioManager: GOAudioManager?) {
        // Any non-null track counts as present, even one with a null name or artist, so the empty
        // message stays hidden.
        if (audioManager?.currentTrack != null) {
            mTrackTitle?.text = audioManager.currentTrack.trackName
            mTrackSubtitle?.text = audioManager.currentTrack.artistName
            setEmptyVisibility(false)
        } else {
            setEmptyVisibility(true)
        }
    }

    /**
     * The loading text and the track info swap places until a playing, idle or error state
     * arrives.
     */
    override fun setWaitingTrack(audioManager: GOAudioManager?) {
        // set loader when player is loading content.
        (mAudioPlayerButton as AudioPlayerButton).state  = AudioPlayerButton.State.Loading
        mLoadingText?.visibility = View.VISIBLE
        mTrackView?.visibility = View.GONE
    }

    override fun setPlayingTrack(audioManager: GOAudioManager?) {
        // A null manager counts as not handling pause, so the button shows Stop.
        if (audioManager?.isHandlingPause() ?: false)
            (mAudioPlayerButton as AudioPlayerButton).state  = AudioPlayerButton.State.Pause
        else
            (mAudioPlayerButton as AudioPlayerButton).state  = AudioPlayerButton.State.Stop
        mLoadingText?.visibility = View.GONE
        mTrackView?.visibility = View.VISIBLE
    }

    override fun setIdleTrack(audioManager: GOAudioManager?) {
        // set play/pause button to play state
        (mAudioPlayerButton as AudioPlayerButton).state  = AudioPlayerButton.State.Play
        mLoadingText?.visibility = View.GONE
        mTrackView?.visibility = View.VISIBLE
    }

    /**
     * Without an activity the toast is skipped, but the button still resets to Play and the track
     * info is shown again.
     */
    override fun setErrorTrack(audioManager: GOAudioManager?) {
        // show toast to advise user that something went wrong
        if (activity != null)
            GCToastUtils.showShortToast(activity, GOTextManager.from(activity).getString(101105), "ERROR_DEFAULT")
        (mAudioPlayerButton as AudioPlayerButton).state  = AudioPlayerButton.State.Play
        mLoadingText?.visibility = View.GONE
        mTrackView?.visibility = View.VISIBLE
    }

    /**
     * The value goes straight to the button with no range check here.
     */
    override fun updateTrackProgress(progress: Int) {
        // set player progress circle to progress value, updated for player
        (mAudioPlayerButton as AudioPlayerButton).progress=progress
    }

    open fun openFullPlayer() {
        val args = Bundle()
        var playing = false
        // With no track loaded, the full player gets the configured link and type, with PLAYING
        // false.
        if (audioManager?.currentTrack == null) {
            args.putBoolean("com.allevan.android.goevent.args.PLAYING", playing)
            args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", audioType)
            args.putString("com.allevan.android.goevent.args.AUDIO_URL", audioUrl)
        }
        else{
            // With a track loaded but no background args, the player gets that track's type and
            // extraURL.
            if (GOAudioManager.getBackgroundArgs() == null) {
                val showTrack = audioManager?.currentTrack
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", playing)
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", showTrack?.audioType)
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", showTrack?.extraURL)
            } else {
                playing = true
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", playing)
            }
        }

        // The modal intent is marked to blur the background and then started; the start is skipped
        // when activity is null.
        FeatureHelper.createModalFragmentActivity(
                activity,
                GOBlurModalOneFragmentActivity::class.java,
                AudioPlayerFullFragmentNext::class.java,
                args
        )
                .apply {
                    putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true)
                }
                .also { activity?.startActivity(it) }
    }

    override fun onDestroy() {
    }

}
