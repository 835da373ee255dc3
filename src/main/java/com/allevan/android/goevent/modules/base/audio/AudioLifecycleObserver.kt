/*
 * Ties audio broadcast listening to a lifecycle: when its owner starts, a receiver is registered
 * on the wrapped context, and when it stops the same receiver is unregistered, so the two events
 * must come in pairs. Received state-change and progress broadcasts are reduced to their status
 * extra and passed to the listener.
 */
package com.allevan.android.goevent.modules.base.audio

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter

class AudioLifecycleObserver(
    private var contextWrapper: ContextWrapper,
    private var listener: AudioNotificationListener
) : LifecycleObserver {

    /**
     * Only the status extra is read; it is -1 when absent, and other actions are ignored.
     */
    private val playerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1)

            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED" == action) {
                listener.onAudioStatusChanged(status)
            } else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS" == action) {
                listener.onAudioStatusProgress(status)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun connectReceiver(){
        val playerFilter = IntentFilter()
        playerFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
        playerFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS")
        // An intent passes this filter only if each of its categories is one of these two, so
        // broadcasts carrying any other category are not delivered.
        playerFilter.addCategory(contextWrapper.packageName)
        playerFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
        contextWrapper.registerReceiver(playerReceiver, playerFilter)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disconnectReceiver() {
        contextWrapper.unregisterReceiver(playerReceiver)
    }
}
