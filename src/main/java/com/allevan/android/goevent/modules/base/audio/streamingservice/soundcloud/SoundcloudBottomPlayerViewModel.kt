/*
 * Gives the bottom player bar a Soundcloud logo. The shared streaming-service view is built by
 * BasicBottomPlayerViewModel first. Then an AutoColorDrawable made from the name
 * soundcloud_logo_small is placed in the current-track image slot, and that slot is made visible.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud

import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.modules.base.audio.player.bottom.BasicBottomPlayerViewModel

class SoundcloudBottomPlayerViewModel(
        override val activity: FragmentActivity?,
        override val audioManager: GOAudioManager?
) : BasicBottomPlayerViewModel(activity, audioManager) {

    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        val view = super.createStreamingServiceView(inflater, container)
        // The image is looked up in mBottomView rather than in the returned view. If mBottomView
        // is null or lacks that id after the super call, the logo is skipped and the view is
        // returned unchanged.
        mBottomView?.findViewById<ImageView>(R.id.audioplayer_current_track_zone_image)?.apply {
            setImageDrawable(AutoColorDrawable(activity, "soundcloud_logo_small"))
            visibility = View.VISIBLE
        }
        return view
    }
}
