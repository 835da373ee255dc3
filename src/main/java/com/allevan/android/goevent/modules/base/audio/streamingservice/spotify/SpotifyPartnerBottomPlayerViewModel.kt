/*
 * Builds the Spotify partner bottom player view: it stores the base class's streaming-service view
 * in mBottomView, replaces the empty-state text with text 110101, and shows a white Spotify logo
 * in the current-track zone.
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
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.player.bottom.BasicBottomPlayerViewModel

class SpotifyPartnerBottomPlayerViewModel(
    override val activity: FragmentActivity?,
    override val audioManager: GOAudioManager?
) : BasicBottomPlayerViewModel(activity, audioManager) {

    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // Storing the result first makes the logo lookup below search the view just created; a
        // null result turns the logo steps into no-ops and the method returns null.
        mBottomView = super.createStreamingServiceView(inflater, container)
        mEmptyTextView?.text = GOTextManager.from(activity).getString(110101)
        val logoImageView = mBottomView?.findViewById<ImageView>(R.id.audioplayer_current_track_zone_image)
        logoImageView?.setImageDrawable(AutoColorDrawable(activity, "spotify_logo_white"))
        logoImageView?.visibility = View.VISIBLE
        return mBottomView
    }

}
