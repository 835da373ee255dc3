/*
 * Checks two parts of the Spotify handling without the network. GOSpotify.computeUrl turns share
 * links and URIs into Web API URLs for the French market. SpotifyPlaylistHandler reads a playlist
 * answer, and the flag passed to its constructor picks previews or full tracks. The same ANSWER is
 * parsed both ways, so any difference in the results comes from that flag alone.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** SpotifyService's Web API call for a link and its playlist answer (Spotify is out of reach). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotifyPlaylistHandlerTest {

    /**
     * The ?si= query is not part of the id, as the expected API URL below shows.
     */
    private static final String LINK = "https://open.spotify.com/playlist/37i9dQZF1DX4dyzvuaRJ0n?si=abc";
    /**
     * Three items: a full track with two artists and two album images, a null track, and a track
     * with a null preview_url and no artists or album.
     */
    private static final String ANSWER = "{\"name\": \"Fête\", \"tracks\": {\"items\": ["
            + "{\"track\": {\"name\": \"Feu de camp\", \"uri\": \"spotify:track:6101\", \"duration_ms\": 248413,"
            + " \"preview_url\": \"https://p.scdn.example/feu-de-camp.mp3\", \"external_urls\": {\"spotify\": \"https://open.spotify.com/track/69k\"},"
            + " \"artists\": [{\"name\": \"Les Grillons\"}, {\"name\": \"Mira Solen\"}],"
            + " \"album\": {\"name\": \"Clairière\", \"images\": [{\"url\": \"https://i.scdn.example/640.jpg\"}, {\"url\": \"https://i.scdn.example/64.jpg\"}]}}},"
            + "{\"track\": null},"
            + "{\"track\": {\"name\": \"No preview\", \"uri\": \"spotify:track:2\", \"duration_ms\": 1000, \"preview_url\": null}}]}}";

    @Test
    public void playlistLinksAskThePlaylistOfTheMarket() {
        Application app = RuntimeEnvironment.getApplication();
        // The https link and the spotify: URI with its user segment both resolve to the same
        // playlist endpoint.
        assertEquals("https://api.spotify.com/v1/playlists/37i9dQZF1DX4dyzvuaRJ0n?market=FR", GOSpotify.computeUrl(LINK, app));
        assertEquals("https://api.spotify.com/v1/playlists/37i9dQZF1DX4dyzvuaRJ0n?market=FR",
                GOSpotify.computeUrl("spotify:user:festival:playlist:37i9dQZF1DX4dyzvuaRJ0n", app));
        // Artist links go to top-tracks and use country= instead of market=.
        assertEquals("https://api.spotify.com/v1/artists/4tZwfgrHOc3mvqYlEYSvVi/top-tracks?country=FR",
                GOSpotify.computeUrl("https://open.spotify.com/artist/4tZwfgrHOc3mvqYlEYSvVi", app));
        assertEquals(true, GOSpotify.isPlaylistUrl(LINK));
        assertEquals(false, GOSpotify.isAlbumUrl(LINK));
    }

    @Test
    public void nonPremiumUsersGetPreviewsAndPremiumUsersFullTracks() throws Exception {
        ArrayList<GOAudioTrackItem> previews = new SpotifyPlaylistHandler(false).parseAndGet(LINK, ANSWER);
        // The null track is skipped. The track without a preview is kept, which makes two items.
        assertEquals(2, previews.size());
        GOAudioTrackItem lucky = previews.get(0);
        assertEquals("https://p.scdn.example/feu-de-camp.mp3", lucky.getTrackUrl());
        assertEquals(30000L, lucky.getTrackDurationAsLong());
        // Several artists are joined with ", " in the order the answer lists them.
        assertEquals("Les Grillons, Mira Solen", lucky.getArtistName());
        // The first album image is used (the 640 one), not the last.
        assertEquals("https://i.scdn.example/640.jpg", lucky.getImageURL());
        assertEquals("https://open.spotify.com/track/69k", lucky.getShareURL());
        // In preview mode a track without a preview is kept with a null URL instead of being
        // dropped.
        assertNull(previews.get(1).getTrackUrl());

        ArrayList<GOAudioTrackItem> full = new SpotifyPlaylistHandler(true).parseAndGet(LINK, ANSWER);
        // With the flag set, the URL is the spotify:track URI and the duration is the real
        // duration_ms, 248413.
        assertEquals("spotify:track:6101", full.get(0).getTrackUrl());
        assertEquals(248413L, full.get(0).getTrackDurationAsLong());
        assertEquals("spotify:track:2", full.get(1).getTrackUrl());
    }
}
