/*
 * Streaming services the audio player can work with, plus a value for having no service.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

enum class AudioPlayerProvider {
    Spotify, Deezer, Qobuz, Applemusic, Soundcloud, NoProvider
}
