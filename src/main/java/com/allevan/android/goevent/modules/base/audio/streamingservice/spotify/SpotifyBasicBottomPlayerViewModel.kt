/*
 * Builds the Spotify bottom player view by taking the base class's streaming-service view and
 * showing a white Spotify logo in its current-track zone.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.modules.base.audio.player.bottom.BasicBottomPlayerViewModel

class SpotifyBasicBottomPlayerViewModel(
    override val activity: FragmentActivity?,
    override val audioManager: GOAudioManager?
) : BasicBottomPlayerViewModel(activity, audioManager) {

    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // apply also runs on a null result, and the base result is returned as is; the logo is
        // looked up in mBottomView, and each step is null-safe, so a missing view or id just
        // leaves the logo unset.
        return super.createStreamingServiceView(inflater, container).apply {
            val logoImageView = mBottomView?.findViewById<ImageView>(R.id.audioplayer_current_track_zone_image)
            logoImageView?.setImageDrawable(AutoColorDrawable(activity, "spotify_logo_white"))
            logoImageView?.visibility = View.VISIBLE
        }
    }

}
