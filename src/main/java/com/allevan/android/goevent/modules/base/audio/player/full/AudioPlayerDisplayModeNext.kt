/*
 * Three display states of the full audio player: not yet set, playlist, or radio.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

enum class AudioPlayerDisplayModeNext {
    Uninitialized,
    Playlist,
    Radio
}
