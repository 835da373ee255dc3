/*
 * Defines what a bottom player strip must offer. createStreamingServiceView builds its view.
 * Callers then push playback states, the current track, empty visibility and progress into it, and
 * onDestroy ends its use.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.goframework.manager.GOAudioManager

interface BottomPlayerViewModelInterface {
    fun setEmptyVisibility(isEmpty:Boolean)
    fun setWaitingTrack(audioManager: GOAudioManager?)
    fun setPlayingTrack(audioManager: GOAudioManager?)
    fun setErrorTrack(audioManager: GOAudioManager?)
    fun setIdleTrack(audioManager: GOAudioManager?)
    fun updateCurrentTrack(audioManager: GOAudioManager?)
    fun updateTrackProgress(progress:Int)
    fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View?
    fun onDestroy()
}
