/*
 * Configures the basic full player for Spotify by overriding the base view model's settings:
 * provider, playlist display mode, metrics view name, login state, and the connect button's
 * listener, layout, label and logo. It only supplies these values and adds no methods of its own.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity
import android.view.View
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel
import java.util.Locale

class SpotifyBasicFullPlayerViewModel(
    override val activity: FragmentActivity?,
    audioManager: GOAudioManager?
) : BasicFullPlayerViewModel(activity, audioManager) {

    override var provider: AudioPlayerProvider = AudioPlayerProvider.Spotify
    override var mode = AudioPlayerDisplayModeNext.Playlist
    /**
     * Formatting with Locale.US yields "/media/player/playlist/spotify" whatever the device locale
     * is.
     */
    override var metricsViewName: String? = String.format(Locale.US, "/media/player/playlist/%s", "spotify")
    /**
     * Computed once when the object is built, not on each read: true if the stored token is still
     * valid or can be refreshed.
     */
    override var loggedIn: Boolean = GOSpotify.isTokenValid(activity) || GOSpotify.canRefreshToken(activity)
    override val streamingServiceListener: View.OnClickListener? = SpotifyServiceOnClickConnectListener(activity)
    override val streamingServiceButtonLayoutId: Int = R.layout.audioplayer_spotify_button
    override val streamingServiceLabel: String?
        get() = GOTextManager.from(activity).getString(123)
    override val streamingServiceLogo: Drawable?
        get() = GOImageManager.from(activity).getDesignDrawable("spotify_logo_small")
}
