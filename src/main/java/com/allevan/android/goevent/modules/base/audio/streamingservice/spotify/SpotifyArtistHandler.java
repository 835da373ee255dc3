/*
 * Reads a Spotify top-tracks JSON and builds one track per entry of its "tracks" array, using
 * SpotifyTrackHandler.parseTrack and this handler's isPremium flag.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the top tracks of a Spotify artist (GET /v1/artists/{id}/top-tracks) into a list.
 */
public class SpotifyArtistHandler {

    private final boolean isPremium;

    public SpotifyArtistHandler(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws JSONException {
        final JSONArray tracks = new JSONObject(json).getJSONArray("tracks");
        final ArrayList<GOAudioTrackItem> items = new ArrayList<>(tracks.length());
        for (int i = 0; i < tracks.length(); i++) {
            final JSONObject track = tracks.getJSONObject(i);
            // Each top track carries its own album. When it has none, optJSONObject returns null
            // and the track gets no album name or covers.
            items.add(SpotifyTrackHandler.parseTrack(url, track, track.optJSONObject("album"), isPremium));
        }
        return items;
    }
}
