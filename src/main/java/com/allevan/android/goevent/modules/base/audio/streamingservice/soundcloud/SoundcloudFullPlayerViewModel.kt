/*
 * Sets up the full-screen player for Soundcloud with a fixed provider, the playlist display mode
 * and a metrics view name, and supplies a label and logo for the base class to use. Unlike the
 * Qobuz model, it overrides no footer layout, button layout or click listener, so those come from
 * BasicFullPlayerViewModel.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud

import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity

import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel

import java.util.Locale

class SoundcloudFullPlayerViewModel(
        var linkType: GOAudioConstants.AudioType?,
        override val activity: FragmentActivity?,
        audioManager: GOAudioManager?
) : BasicFullPlayerViewModel(activity, audioManager) {
    /**
     * Starts as logged in, the opposite of the Qobuz model's starting value.
     */
    override var loggedIn: Boolean = true
    override var provider: AudioPlayerProvider = AudioPlayerProvider.Soundcloud
    override var mode: AudioPlayerDisplayModeNext = AudioPlayerDisplayModeNext.Playlist
    /**
     * Formats to "/media/player/playlist/soundcloud" under Locale.US.
     */
    override var metricsViewName: String? = String.format(Locale.US, "/media/player/playlist/%s", "soundcloud")
    override val streamingServiceLabel: String? get() = GOTextManager.from(activity).getString(123)

    /**
     * A getter, so each read asks GOImageManager again for the soundcloud_logo_small drawable for
     * the current activity.
     */
    override val streamingServiceLogo: Drawable get() = GOImageManager.from(activity).getDesignDrawable("soundcloud_logo_small")
}
