/*
 * Reads a Spotify album JSON and builds one track per entry of its tracks page. Each track is
 * built with SpotifyTrackHandler.parseTrack, using the isPremium flag this handler was given.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses a Spotify Web API album object (GET /v1/albums/{id}) into its tracks, in album order.
 */
public class SpotifyAlbumHandler {

    private final boolean isPremium;

    public SpotifyAlbumHandler(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws JSONException {
        final JSONObject album = new JSONObject(json);
        // Album tracks carry no album object of their own, so the album root is passed to supply
        // the name and covers. Only the items in this JSON are read; no further page is fetched. A
        // missing "tracks" or "items" throws JSONException.
        final JSONArray tracks = album.getJSONObject("tracks").getJSONArray("items");
        final ArrayList<GOAudioTrackItem> items = new ArrayList<>(tracks.length());
        for (int i = 0; i < tracks.length(); i++) {
            items.add(SpotifyTrackHandler.parseTrack(url, tracks.getJSONObject(i), album, isPremium));
        }
        return items;
    }
}
