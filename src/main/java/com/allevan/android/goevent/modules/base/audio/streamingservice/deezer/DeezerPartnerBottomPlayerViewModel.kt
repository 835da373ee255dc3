/*
 * Restyles the shared bottom player for the Deezer partner look: a white background with black
 * text, a black play button, a black Deezer icon and a rearranged subtitle constraint. All
 * restyling happens in createStreamingServiceView after the base view exists. The play button
 * stays visible even when the list is empty. Opening the full player also sends a partner metrics
 * event. onDestroy unregisters the receiver field if one is held.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.content.BroadcastReceiver
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton
import com.allevan.android.goevent.modules.base.audio.player.bottom.BasicBottomPlayerViewModel

class DeezerPartnerBottomPlayerViewModel(override val activity: FragmentActivity?, override val audioManager: GOAudioManager?) : BasicBottomPlayerViewModel(activity, audioManager) {
    private var receiver: BroadcastReceiver? = null
    private var bottomConstraintLayout: ConstraintLayout? = null

    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // Must run before the restyling below, since every change reads the views (mBottomView,
        // mTrackTitle and the rest) that the base class holds.
        val toReturn = super.createStreamingServiceView(inflater, container)

        // A white background is why every text, button and icon color below is set to black or a
        // black shade.
        mBottomView?.setBackgroundColor(GOColorManager.from(activity?.baseContext).getColor("white"))
        mEmptyTextView?.setText(GOTextManager.from(activity).getString(502300))

        bottomConstraintLayout = mBottomView?.findViewById<ConstraintLayout>(R.id.constraintLayout)
        val constraintSet = ConstraintSet()

        // Copies the layout's current constraints so only the two edits below change when applyTo
        // writes them back.
        constraintSet.clone(bottomConstraintLayout)
        // Frees the first subtitle's bottom edge; the second subtitle is then pinned to the
        // parent's bottom with an 8 margin, anchoring the stack from below.
        constraintSet.clear(R.id.audioplayer_current_track_zone_subtitle, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.audioplayer_current_track_zone_subtitle2, ConstraintSet.BOTTOM, R.id.parent, ConstraintSet.BOTTOM, 8)
        constraintSet.applyTo(bottomConstraintLayout)

        mTrackTitle?.setTextColor(GOColorManager.from(activity).getColor("black"))
        mTrackSubtitle?.setTextColor(GOColorManager.from(activity).getColor("black_75"))
        mEmptyTextView?.setTextColor(GOColorManager.from(activity).getColor("black"))
        // The loading text color is applied to a TextView found inside mLoadingText, not to
        // mLoadingText itself.
        mLoadingText?.findViewById<TextView>(R.id.audioplayer_current_track_zone_loading)?.setTextColor(GOColorManager.from(activity).getColor("black"))

        // The casts that follow assume this lookup returns an AudioPlayerButton; each state
        // drawable and both progress-circle paints are set to black tones.
        mAudioPlayerButton = mBottomView?.findViewById(R.id.audioplayer_current_track_zone_player_button)
        (mAudioPlayerButton as AudioPlayerButton).setPlayDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_play", "black"))
        (mAudioPlayerButton as AudioPlayerButton).setPauseDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_pause", "black"))
        (mAudioPlayerButton as AudioPlayerButton).setStopDrawable(AutoColorDrawableAutoPressed(activity, "audioplayer_button_stop", "black"))
        (mAudioPlayerButton as AudioPlayerButton).progressCircle?.setBackgroundPaintColor(GOColorManager.from(activity).getColor("black_33"))
        (mAudioPlayerButton as AudioPlayerButton).progressCircle?.setProgressPaintColor(GOColorManager.from(activity).getColor("black"))

        val deezerLogo = mBottomView?.findViewById<ImageView>(com.allevan.android.goevent.R.id.audioplayer_current_track_zone_image)
        deezerLogo?.visibility = View.VISIBLE
        // A black icon is used here, where the basic variant uses a white logo, to contrast with
        // the white background.
        deezerLogo?.setImageDrawable(AutoColorDrawable(activity, "deezer_icon_black"))
        return toReturn
    }

    override fun setEmptyVisibility(isEmpty: Boolean) {
        super.setEmptyVisibility(isEmpty)
        // Applied after the base call so the button ends up visible for both empty and non-empty
        // states.
        mAudioPlayerButton?.visibility = View.VISIBLE
    }

    override fun openFullPlayer() {
        super.openFullPlayer()
        // The event is sent after the base class opens the player, with category "partner", action
        // "deezer" and the widget path as label.
        GOMetricsManager.from(activity).sendEvent("partner", "deezer", "/clic/widget/display_player", null)
    }

    /**
     * Unregisters only when both the activity and a receiver are present; the base onDestroy is
     * not called here.
     */
    override fun onDestroy() {
        activity?.run {
            receiver?.run {
                unregisterReceiver(this)
            }
        }
    }
}
