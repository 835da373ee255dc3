/*
 * Walks the top-level data array once. Song resources are added directly, other resources
 * contribute the songs listed under relationships.tracks.data, and resources without that path are
 * skipped. addSong turns one song object into a GOAudioTrackItem tagged with the request URL, and
 * artworkUrl fills in the size placeholders of the artwork template. Missing required keys (data,
 * type, attributes, name, and the first preview's url) throw JSONException and abort the whole
 * parse; missing optional ones fall back to empty values or are skipped.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses an Apple Music API catalog response ({"data":[...]}) into tracks: the songs of an album
 * or playlist (its "tracks" relationship), or the songs themselves. Each track plays its 30 s
 * preview.
 */
public class AppleMusicSetsHandler {

    private static final String SONGS = "songs";
    private static final int IMAGE_SIZE = 600;
    private static final int THUMBNAIL_SIZE = 100;
    private static final long PREVIEW_DURATION = 30000L;

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String jsonData) throws JSONException {
        final ArrayList<GOAudioTrackItem> items = new ArrayList<>();
        final JSONArray data = new JSONObject(jsonData).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            final JSONObject resource = data.getJSONObject(i);
            // Every resource must have type: getString throws when it is absent.
            if (SONGS.equals(resource.getString("type"))) {
                addSong(items, url, resource);
                continue;
            }
            // A missing step anywhere in relationships, tracks or data skips the resource quietly,
            // so an album returned without its tracks relationship yields no items.
            final JSONObject relationships = resource.optJSONObject("relationships");
            final JSONObject tracks = relationships != null ? relationships.optJSONObject("tracks") : null;
            final JSONArray songs = tracks != null ? tracks.optJSONArray("data") : null;
            if (songs == null) {
                continue;
            }
            for (int j = 0; j < songs.length(); j++) {
                final JSONObject song = songs.getJSONObject(j);
                // Playlists may also hold music videos.
                if (SONGS.equals(song.getString("type"))) {
                    addSong(items, url, song);
                }
            }
        }
        return items;
    }

    /**
     * Songs without a preview cannot be played and are left out.
     */
    private void addSong(ArrayList<GOAudioTrackItem> items, String url, JSONObject song) throws JSONException {
        final JSONObject attributes = song.getJSONObject("attributes");
        final JSONArray previews = attributes.optJSONArray("previews");
        if (previews == null || previews.length() == 0) {
            return;
        }
        // The item keeps the requested URL, so every track from one response shares it.
        final GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeAppleMusic, url);
        item.setTrackName(attributes.getString("name"));
        // optString gives an empty string for an absent key, so a missing artist or album name
        // becomes empty rather than null.
        item.setArtistName(attributes.optString("artistName"));
        item.setAlbumName(attributes.optString("albumName"));
        item.setShareURL(attributes.optString("url"));

        final JSONObject artwork = attributes.optJSONObject("artwork");
        // Without artwork, both the image URL and the thumbnail URL stay unset.
        if (artwork != null && artwork.has("url")) {
            final String template = artwork.getString("url");
            item.setAlbumImageURL(artworkUrl(template, IMAGE_SIZE));
            item.setAlbumThumbnailURL(artworkUrl(template, THUMBNAIL_SIZE));
        }

        // Only the first preview is used.
        item.setTrackUrl(previews.getJSONObject(0).getString("url"));
        // The duration is set to the preview length in milliseconds, not the song's full length.
        item.setTrackDuration(PREVIEW_DURATION);
        items.add(item);
    }

    /**
     * Artwork URLs are templates such as ".../{w}x{h}bb.jpg".
     */
    private static String artworkUrl(String template, int size) {
        final String side = String.valueOf(size);
        // Example: .../{w}x{h}bb.jpg with size 100 becomes .../100x100bb.jpg. A template without
        // placeholders comes back unchanged.
        return template.replace("{w}", side).replace("{h}", side);
    }
}
