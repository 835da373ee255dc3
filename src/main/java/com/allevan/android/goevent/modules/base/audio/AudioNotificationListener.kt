/*
 * Two callbacks that take the same int status: one for status changes and one for progress
 * updates.
 */
package com.allevan.android.goevent.modules.base.audio

/**
 * Receives the player status broadcasts relayed by AudioLifecycleObserver (status 0 idle,
 * 1 playing, 2 waiting, 3 error).
 */
interface AudioNotificationListener {

    fun onAudioStatusChanged(status: Int)

    fun onAudioStatusProgress(status: Int)
}
