/*
 * Holds the enum that ties each audio source to the full player's display mode; GOAudioTrackItem
 * stores one per track and uses it to tell live streams from tracks.
 */
package com.allevan.android.goevent.goframework.audio;

import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext;

/**
 * Kinds of audio the players handle.
 */
public class GOAudioConstants {

    /**
     * The source of a sound, and whether the full player shows it as a radio (one live stream)
     * or as a playlist of tracks.
     */
    public enum AudioType {
        /**
         * GOAudioTrackItem parcels these by ordinal(), so a type is read back by its position in
         * this list.
         */
        AudioTypeUnknown(AudioPlayerDisplayModeNext.Radio),
        AudioTypeDeezerLive(AudioPlayerDisplayModeNext.Radio),
        AudioTypeDeezerArtistLive(AudioPlayerDisplayModeNext.Radio),
        AudioTypeDeezerPlaylist(AudioPlayerDisplayModeNext.Playlist),
        AudioTypeSpotify(AudioPlayerDisplayModeNext.Playlist),
        AudioTypeSoundcloud(AudioPlayerDisplayModeNext.Playlist),
        AudioTypeQobuz(AudioPlayerDisplayModeNext.Playlist),
        AudioTypeAppleMusic(AudioPlayerDisplayModeNext.Playlist);

        private final AudioPlayerDisplayModeNext playerMode;

        AudioType(AudioPlayerDisplayModeNext playerMode) {
            this.playerMode = playerMode;
        }

        public AudioPlayerDisplayModeNext getPlayerMode() {
            return playerMode;
        }
    }
}
