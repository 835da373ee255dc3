/*
 * Sets up the full-screen player for Qobuz with a fixed provider, the playlist display mode and a
 * metrics view name. Logo, label and click listener are getters, so each read asks the image and
 * text managers again for the current activity. setBottomViewLayout reads its footer views from
 * mFullPlayerView, so it is meant to run once that view exists. It puts the logo on the footer
 * button and fills the footer text. The button only gets a listener when the sponsor text is
 * non-empty.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz

import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel

import java.util.Locale

class QobuzFullPlayerViewModel(
        var linkType: GOAudioConstants.AudioType?,
        override val activity: FragmentActivity?,
        audioManager: GOAudioManager?
) : BasicFullPlayerViewModel(activity, audioManager) {
    /**
     * Starts as not logged in, the opposite of the Soundcloud model's starting value.
     */
    override var loggedIn: Boolean = false
    override var provider: AudioPlayerProvider = AudioPlayerProvider.Qobuz
    override var mode: AudioPlayerDisplayModeNext = AudioPlayerDisplayModeNext.Playlist
    /**
     * Formats to "/media/player/playlist/qobuz"; Locale.US keeps the result the same whatever the
     * device locale is.
     */
    override var metricsViewName: String? = String.format(Locale.US, "/media/player/playlist/%s", "qobuz")

    override val streamingServiceButtonLayoutId: Int = R.layout.audioplayer_footer

    override val streamingServiceLogo: Drawable get() = GOImageManager.from(activity).getDesignDrawable("qobuz_logo_small")

    override val streamingServiceLabel: String? get() = GOTextManager.from(activity).getString(123)

    /**
     * Each read builds a new listener. The elvis return gives null when activity is null, and
     * setOnClickListener then receives null.
     */
    override val streamingServiceListener: View.OnClickListener? get() { return QobuzServiceOnClickConnectListener(activity ?: return null) }

    override fun setBottomViewLayout() {
        (mFullPlayerView?.findViewById<Button>(R.id.streaming_footer_button))?.apply {
            setCompoundDrawablesWithIntrinsicBounds(null,
                    streamingServiceLogo,
                    null,
                    null)

            // Text 503003 holds the sponsor link; without it the button does nothing
            if (TextUtils.isEmpty(GOTextManager.from(activity).getString(503003))) {
                isClickable = false
            }
            else {
                // The listener reads text 503003 again at click time, so it opens whatever link
                // the text holds then.
                setOnClickListener(streamingServiceListener)
            }
        }

        (mFullPlayerView?.findViewById<View>(R.id.streaming_footer_text) as TextView).apply {
            visibility = View.VISIBLE
            // The footer text is always made visible and filled from text 503000, whether or not a
            // sponsor link exists.
            text = GOTextManager.from(activity).getString(503000)
        }
    }
}
