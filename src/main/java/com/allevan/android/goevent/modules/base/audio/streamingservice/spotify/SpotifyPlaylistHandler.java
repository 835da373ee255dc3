/*
 * Reads a Spotify playlist JSON, either the full playlist or a bare tracks page, into tracks
 * through SpotifyTrackHandler.parseTrack. Each entry wraps its track in a "track" field, which is
 * unwrapped before parsing.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses a Spotify Web API playlist (GET /v1/playlists/{id}, tracks under "tracks", or its
 * tracks page GET /v1/playlists/{id}/tracks) into its tracks. Entries without a track (removed
 * or local files) are skipped.
 */
public class SpotifyPlaylistHandler {

    private final boolean isPremium;

    public SpotifyPlaylistHandler(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws JSONException {
        final JSONObject root = new JSONObject(json);
        // A full playlist nests the paging object under "tracks", while a tracks page is the
        // paging object itself. Both expose "items", so one loop serves both.
        final JSONObject page = root.has("tracks") ? root.getJSONObject("tracks") : root;
        final JSONArray entries = page.getJSONArray("items");
        final ArrayList<GOAudioTrackItem> items = new ArrayList<>(entries.length());
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject track = entries.getJSONObject(i).optJSONObject("track");
            // A null track is skipped, so the result can hold fewer tracks than the page has
            // entries.
            if (track != null) {
                items.add(SpotifyTrackHandler.parseTrack(url, track, track.optJSONObject("album"), isPremium));
            }
        }
        return items;
    }
}
