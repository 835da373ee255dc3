/*
 * Base for audio player fragments that turns playback broadcasts into three abstract callbacks: a
 * state-change broadcast drives updateCurrentTrackZone and then updateTracksZone, and a progress
 * broadcast drives updateProgress, each given the status, session id and extras bundle taken from
 * the intent.
 */
package com.allevan.android.goevent.modules.base.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.allevan.android.goevent.goframework.GOAudioPlayerFragment

abstract class AbstractAudioPlayerFragmentNext : GOAudioPlayerFragment() {

    override fun isFastBackgroundDrawingRequested() = false

    /**
     * Subclasses register this receiver themselves; missing status or id extras arrive as -1, and
     * actions other than the two below are ignored.
     */
    protected val playerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1)
            val id = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1)
            val playerExtras = intent.getBundleExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE")

            // Both actions expect the bundle extra to be present, since the !! turns a missing
            // bundle into a NullPointerException inside onReceive.
            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED" == action) {
                updateCurrentTrackZone(status, id, playerExtras!!)
                updateTracksZone(status, id, playerExtras!!)
            } else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS" == action) {
                updateProgress(status, id, playerExtras!!)
            }
        }
    }

    protected abstract fun updateCurrentTrackZone(status: Int, sessionId: Int, args: Bundle)

    protected abstract fun updateProgress(status: Int, sessionId: Int, args: Bundle)

    protected abstract fun updateTracksZone(status: Int, sessionId: Int, args: Bundle)
}
