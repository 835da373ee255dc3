/*
 * Opens the streaming sponsor link when the footer button is tapped. It reads text 503003 at click
 * time and starts either an internal-URL intent or a plain URL intent built from it. Exceptions
 * thrown while building or starting the intent are logged, not rethrown.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz

import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.View

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext

import java.lang.ref.WeakReference

class QobuzServiceOnClickConnectListener(
        activity: FragmentActivity
) : View.OnClickListener{
    /**
     * A weak reference, so a listener held by a view does not keep the activity alive. If the
     * activity has been collected, the safe calls skip startActivity.
     */
    private val activityRef =  WeakReference<FragmentActivity>(activity)

    override fun onClick(v: View) {
        val sponsorUrl = GOTextManager.from(activityRef.get())
                .getString(503003)
        try {
            if (sponsorUrl.startsWith("internal://")) {
                if (GOInternalUrlHelper.isAvailable(activityRef.get(), sponsorUrl)) {
                    activityRef.get()?.startActivity(
                            GOInternalUrlHelper.getIntent(activityRef.get(), sponsorUrl))
                }
            } else {
                activityRef.get()?.startActivity(
                        GOIntentHelper.getUrlIntent(activityRef.get(), sponsorUrl))
            }
        } catch (e: java.lang.Exception) {
            // The error is logged under AudioPlayerFullFragmentNext's simple class name as the
            // tag.
            Log.e(AudioPlayerFullFragmentNext::class.java.simpleName,
                    "Error opening streaming sponsor link: $sponsorUrl", e)
        }
    }
}
