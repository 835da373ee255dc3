/*
 * Configures the full player for a Spotify partner layout and switches its views between logged-in
 * and logged-out states. Its property overrides supply provider, mode, metrics name, login flag
 * and the connect button's listener, layout, label and white logo. setBottomViewLayout reads
 * loggedIn, fixed at construction, to show either the top sponsor text or the bottom label with a
 * styled connect button; refreshAfterLogin moves the views to the logged-in state and centres the
 * logo. Both methods find views in mFullPlayerView, so they have no visible effect until that view
 * exists.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOFontManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel
import java.util.Locale

class SpotifyPartnerFullPlayerViewModel(
    override val activity: FragmentActivity?,
    audioManager: GOAudioManager?
) : BasicFullPlayerViewModel(activity, audioManager) {

    override var provider: AudioPlayerProvider = AudioPlayerProvider.Spotify
    override var mode: AudioPlayerDisplayModeNext = AudioPlayerDisplayModeNext.Playlist
    override var metricsViewName: String? = String.format(Locale.US, "/media/player/playlist/%s", "spotify")
    /**
     * Computed once when the object is built: true if the token is valid or can be refreshed.
     */
    override var loggedIn: Boolean = GOSpotify.isTokenValid(activity) || GOSpotify.canRefreshToken(activity)
    override val streamingServiceListener: View.OnClickListener? = SpotifyServiceOnClickConnectListener(activity)
    override val streamingServiceButtonLayoutId: Int = R.layout.audioplayer_spotify_button
    override val streamingServiceLabel: String?
        get() = if (activity != null) GOTextManager.from(activity).getString(123) else null
    override val streamingServiceLogo: Drawable?
        get() = if (activity != null) GOImageManager.from(activity).getDesignDrawable("spotify_logo_white") else null

    override fun setBottomViewLayout() {
        val connectButton = mFullPlayerView?.findViewById<Button>(R.id.audioplayer_streaming_service_button)
        connectButton?.setTextColor(Color.WHITE)
        // as? yields null if the view is missing or of another type, and the logo is then skipped.
        val logo = mFullPlayerView?.findViewById<View>(R.id.logo) as? ImageView
        logo?.setImageDrawable(streamingServiceLogo)
        val textSponsor = mFullPlayerView?.findViewById<View>(R.id.top_sponsor_label) as? TextView
        val spotifyLabel = mFullPlayerView?.findViewById<View>(R.id.bottom_sponsor_label) as? TextView
        // Logged in: show top and hide bottom
        if (loggedIn) {
            connectButton?.visibility = View.GONE
            spotifyLabel?.visibility = View.GONE
            textSponsor?.visibility = View.VISIBLE
            textSponsor?.text = GOTextManager.from(activity).getString(110003)
            // Logged out : show bottom / hide top
        } else {
            textSponsor?.visibility = View.GONE
            spotifyLabel?.visibility = View.VISIBLE
            spotifyLabel?.text = GOTextManager.from(activity).getString(110004)
            // The connect label is text 123 uppercased with the default locale, then drawn with
            // kerning on the button.
            val textSpotify = GOTextManager.from(activity).getString(123).toUpperCase()
            GOFontManager.setKerningText(textSpotify, connectButton)
            GCViewUtils.setBackground(connectButton, GOColorManager.from(activity).spotifyButtonBackgroundRectDrawable)
            // The click listener is attached only in the logged-out branch, where the button is
            // visible.
            connectButton?.setOnClickListener(streamingServiceListener)
        }
    }

    /**
     * Shows the logged-in layout without reading loggedIn: hides the button and bottom label and
     * shows the top sponsor text, as setBottomViewLayout does when logged in.
     */
    override fun refreshAfterLogin() {
        val connectButton = mFullPlayerView?.findViewById<Button>(R.id.audioplayer_streaming_service_button)
        val logoImageView = mFullPlayerView?.findViewById<View>(R.id.logo) as? ImageView
        val textSponsor = mFullPlayerView?.findViewById<View>(R.id.top_sponsor_label) as? TextView
        val spotifyLabel = mFullPlayerView?.findViewById<View>(R.id.bottom_sponsor_label) as? TextView
        (logoImageView?.layoutParams as LinearLayout.LayoutParams?)?.gravity = Gravity.CENTER
        connectButton?.visibility = View.GONE
        spotifyLabel?.visibility = View.GONE
        textSponsor?.visibility = View.VISIBLE
        textSponsor?.text = GOTextManager.from(activity).getString(110003)
    }
}
