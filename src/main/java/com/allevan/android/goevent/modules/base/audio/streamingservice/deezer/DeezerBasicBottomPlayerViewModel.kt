/*
 * Sets up the Deezer variant of the basic bottom player. It lets the base class build the view,
 * then shows a white Deezer logo in the current-track image slot.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.modules.base.audio.player.bottom.BasicBottomPlayerViewModel

class DeezerBasicBottomPlayerViewModel(override val activity: FragmentActivity?, override val audioManager: GOAudioManager?) : BasicBottomPlayerViewModel(activity, audioManager) {
    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // The base call runs first because the logo lookup below searches mBottomView, which is
        // only read after the base class has built the view; the base result is returned
        // unchanged.
        val toReturn = super.createStreamingServiceView(inflater, container)
        val deezerLogo = mBottomView?.findViewById<ImageView>(com.allevan.android.goevent.R.id.audioplayer_current_track_zone_image)
        deezerLogo?.setImageDrawable(AutoColorDrawable(activity, "deezer_logo_big_white"))
        // The image slot is made visible explicitly so the logo shows whatever visibility the base
        // layout gave it.
        deezerLogo?.visibility = View.VISIBLE
        return toReturn
    }
}
