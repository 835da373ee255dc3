/*
 * Contract for a full-screen player view model. It exposes the display mode, streaming provider,
 * metrics view name and login flag. It also declares callbacks to build the view, show the track
 * list or an error, refresh after login, reflect loading, playing and idle states of the current
 * track, and report song progress. Finally, it supplies the song list view and a playlist adapter
 * for given items.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem

interface FullPlayerViewModelInterface {
    var mode : AudioPlayerDisplayModeNext
    var provider : AudioPlayerProvider
    var metricsViewName : String?
    var loggedIn : Boolean

    fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    fun setCurrentTrackView(track: GOAudioTrackItem)
    fun showTracks()
    fun showError(bundle: Bundle)
    fun refreshAfterLogin()
    fun currentTrackLoading()
    fun currentTrackPlaying()
    fun currentTrackIdle()
    fun updateSongProgress(progress: Int)
    fun getSongListView() : ListView?
    fun getAudioPlaylistAdapter(mItems: List<GOAudioTrackItem>) : AudioPlaylistAdapter
}
