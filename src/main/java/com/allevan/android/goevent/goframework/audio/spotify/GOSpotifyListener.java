/*
 * Receives the outcome of GOSpotify.onLoginActivityResult; each call carries the activity request
 * code.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

/**
 * Told how a Spotify login ended.
 */
public interface GOSpotifyListener {

    void onConnectionSucceed(int requestCode);

    void onConnectionFailed(int requestCode);
}
