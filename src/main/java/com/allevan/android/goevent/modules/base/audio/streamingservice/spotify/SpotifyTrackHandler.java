/*
 * Builds GOAudioTrackItems from Spotify track JSON. parseAndGet handles a single track response.
 * The album, artist and playlist handlers reuse parseTrack for each of their entries, passing the
 * album that applies and their own isPremium flag. isPremium decides whether a track gets the full
 * URI and duration or the preview.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses a Spotify Web API track object into a one-track list. Premium users get the full track
 * (its spotify: URI); other users get the 30 s preview, or no URL when Spotify has none.
 */
public class SpotifyTrackHandler {

    /**
     * Duration in milliseconds given to every preview track, whatever the real track length is.
     */
    static final long PREVIEW_DURATION = 30000L;

    private final boolean isPremium;

    public SpotifyTrackHandler(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws JSONException {
        final JSONObject track = new JSONObject(json);
        final ArrayList<GOAudioTrackItem> items = new ArrayList<>();
        // The list always holds exactly one item. A track without a playable URL still gets one,
        // with a null track URL.
        items.add(parseTrack(url, track, track.optJSONObject("album"), isPremium));
        return items;
    }

    /**
     * One track; album gives the album name and covers (the track's own album, or the album being
     * read when the track is a simplified one without it).
     */
    static GOAudioTrackItem parseTrack(String url, JSONObject track, JSONObject album, boolean isPremium) throws JSONException {
        final GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSpotify, url);
        // name is required and throws JSONException when absent, while the share URL, artists and
        // album are optional.
        item.setTrackName(track.getString("name"));

        final JSONObject externalUrls = track.optJSONObject("external_urls");
        if (externalUrls != null && externalUrls.has("spotify")) {
            item.setShareURL(externalUrls.getString("spotify"));
        }

        final JSONArray artists = track.optJSONArray("artists");
        // Artist names are joined in order, so [{"name":"A"},{"name":"B"}] gives "A, B". An artist
        // entry without a name throws.
        if (artists != null && artists.length() > 0) {
            final StringBuilder names = new StringBuilder();
            for (int i = 0; i < artists.length(); i++) {
                if (i > 0) {
                    names.append(", ");
                }
                names.append(artists.getJSONObject(i).getString("name"));
            }
            item.setArtistName(names.toString());
        }

        if (album != null) {
            item.setAlbumName(album.optString("name"));
            final JSONArray images = album.optJSONArray("images");
            // With a single image, the cover and the thumbnail are the same URL.
            if (images != null && images.length() > 0) {
                // Spotify lists the covers from the largest to the smallest.
                item.setAlbumImageURL(images.getJSONObject(0).getString("url"));
                item.setAlbumThumbnailURL(images.getJSONObject(images.length() - 1).getString("url"));
            }
        }

        // Premium needs both "uri" and "duration_ms", and either one missing throws. For others,
        // isNull is true for a missing preview_url as well as for a JSON null.
        if (isPremium) {
            item.setTrackUrl(track.getString("uri"));
            item.setTrackDuration(track.getLong("duration_ms"));
        } else if (!track.isNull("preview_url")) {
            item.setTrackUrl(track.getString("preview_url"));
            item.setTrackDuration(PREVIEW_DURATION);
        } else {
            // No sound: SpotifyService drops the track.
            item.setTrackUrl(null);
        }
        return item;
    }
}
