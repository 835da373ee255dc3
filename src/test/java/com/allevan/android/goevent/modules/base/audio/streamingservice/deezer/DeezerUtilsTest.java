package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** J31: how DeezerService asks the Deezer API for a link, and reads its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeezerUtilsTest {

    @Test
    public void linksBecomeApiRequests() {
        assertEquals("playlist/908622995/tracks", DeezerUtils.getDeezerRequestFromUrl("https://www.deezer.com/fr/playlist/908622995?utm=x"));
        assertEquals("album/302127", DeezerUtils.getDeezerRequestFromUrl("https://www.deezer.com/album/302127"));
        assertEquals("artist/27/top", DeezerUtils.getDeezerRequestFromUrl("https://www.deezer.com/en/artist/27"));
        assertEquals(true, DeezerUtils.isPlaylistUrl("https://www.deezer.com/fr/playlist/908622995"));
        assertEquals(false, DeezerUtils.isPlaylistUrl("https://www.deezer.com/album/302127"));
        try {
            DeezerUtils.getDeezerRequestFromUrl("https://open.spotify.com/playlist/1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void playlistAndAlbumAnswersAreRead() throws Exception {
        JSONObject page = new JSONObject("{\"data\": [{\"id\": 3135556, \"title\": \"Harder\", \"link\": \"https://www.deezer.com/track/3135556\","
                + " \"duration\": 224, \"preview\": \"https://cdn.deezer.example/p1.mp3\", \"stream\": \"false\","
                + " \"artist\": {\"name\": \"Daft Punk\", \"picture\": \"https://img.example/dp.jpg\"},"
                + " \"album\": {\"title\": \"Discovery\", \"cover\": \"https://img.example/disc.jpg\"}},"
                + " {\"id\": 2, \"title\": \"Live\", \"link\": \"https://www.deezer.com/track/2\", \"duration\": 300,"
                + " \"preview\": \"https://cdn.deezer.example/p2.mp3\", \"stream\": \"https://cdn.deezer.example/full2.mp3\"}], \"total\": 2}");
        ArrayList<GOAudioTrackItem> items = new ArrayList<>();
        DeezerUtils.computePlaylistJSONTracks(null, "https://www.deezer.com/fr/playlist/908622995", page, false, items);
        assertEquals(2, items.size());
        assertEquals("Harder", items.get(0).getTrackName());
        assertEquals("https://cdn.deezer.example/p1.mp3", items.get(0).getTrackUrl());
        assertEquals(30000L, items.get(0).getTrackDurationAsLong());
        assertEquals("https://img.example/disc.jpg?size=big", items.get(0).getAlbumImageURL());
        assertEquals("https://cdn.deezer.example/full2.mp3", items.get(1).getTrackUrl());
        assertEquals(300000L, items.get(1).getTrackDurationAsLong());

        // An album's tracks come under "tracks", with the album as their album; an unavailable
        // album fails whole.
        JSONObject album = new JSONObject("{\"title\": \"Discovery\", \"cover\": \"https://img.example/disc.jpg\", \"available\": true,"
                + " \"tracks\": {\"data\": [{\"id\": 1, \"title\": \"One More Time\", \"link\": \"https://www.deezer.com/track/1\","
                + " \"preview\": \"https://cdn.deezer.example/omt.mp3\"}]}}");
        items.clear();
        DeezerUtils.computePlaylistJSONTracks(null, "https://www.deezer.com/album/302127", album, true, items);
        assertEquals("Discovery", items.get(0).getAlbumName());
        album.put("available", false);
        try {
            DeezerUtils.computePlaylistJSONTracks(null, "https://www.deezer.com/album/302127", album, true, new ArrayList<GOAudioTrackItem>());
            fail();
        } catch (AudioPlayerException e) {
            assertEquals(101108, e.getErrorSubtitleId());
        }
    }
}
