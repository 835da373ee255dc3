/*
 * Feeds a hand-written Apple Music catalog answer to AppleMusicSetsHandler.parseAndGet and checks
 * which entries become playable items and how their fields are filled. Only songs that carry a
 * preview survive, so the music video and the song with an empty previews array are both dropped.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** AppleMusicService's reading of an Apple Music catalog answer (the API is out of reach). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppleMusicSetsHandlerTest {

    @Test
    public void playlistSongsWithAPreviewArePlayed() throws Exception {
        // The tracks sit under data[0].relationships.tracks.data, in three entries: a song with a
        // preview, a music-videos entry that also has a preview, and a song whose previews array
        // is empty.
        String answer = "{\"data\": [{\"id\": \"pl.1\", \"type\": \"playlists\", \"relationships\": {\"tracks\": {\"data\": ["
                + "{\"type\": \"songs\", \"attributes\": {\"name\": \"Midnight City\", \"artistName\": \"M83\", \"albumName\": \"Hurry Up\","
                + " \"url\": \"https://music.apple.com/fr/song/1\", \"artwork\": {\"url\": \"https://is1.example/{w}x{h}bb.jpg\"},"
                + " \"previews\": [{\"url\": \"https://audio.example/midnight.m4a\"}]}},"
                + "{\"type\": \"music-videos\", \"attributes\": {\"name\": \"Clip\", \"previews\": [{\"url\": \"https://video.example/clip.m4v\"}]}},"
                + "{\"type\": \"songs\", \"attributes\": {\"name\": \"No preview\", \"previews\": []}}]}}}]}";
        ArrayList<GOAudioTrackItem> items = new AppleMusicSetsHandler().parseAndGet("https://music.apple.com/fr/playlist/fete/pl.1", answer);
        assertEquals(1, items.size());
        GOAudioTrackItem song = items.get(0);
        assertEquals("Midnight City", song.getTrackName());
        assertEquals("M83", song.getArtistName());
        assertEquals("https://audio.example/midnight.m4a", song.getTrackUrl());
        // The answer gives no duration, yet the item lasts 30000 ms, the length of a preview.
        assertEquals(30000L, song.getTrackDurationAsLong());
        // The {w}x{h} placeholders of the artwork URL are filled with 600 each, which gives
        // 600x600bb.jpg.
        assertEquals("https://is1.example/600x600bb.jpg", song.getImageURL());
    }
}
