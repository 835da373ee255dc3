/*
 * Runs DeezerService through AudioOnboardingFixtures.runService, with a Results receiver attached
 * to the intent to collect every status it reports. First the service is handed two Deezer SDK
 * Track objects through the syncing intent that AudioUtils builds, and the item list in the final
 * bundle is checked. Then it gets a link that is not Deezer's and must end in an error whose title
 * and subtitle come from the fixture texts. Last, DeezerUtils' mapping of a radio link to a
 * request path is checked.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;
import com.deezer.sdk.model.Album;
import com.deezer.sdk.model.Artist;
import com.deezer.sdk.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DeezerService turns the Deezer tracks it is handed into playable items. */
@RunWith(AppTestRunner.class)
public class DeezerServiceTest {

    /**
     * Keeps every result code in the order it arrives but only the last bundle, so a test can
     * assert the exact status sequence and then read the final payload.
     */
    private static class Results extends ResultReceiver {
        final List<Integer> codes = new ArrayList<>();
        Bundle last;

        Results() {
            // With a null Handler, ResultReceiver calls onReceiveResult directly on the sending
            // thread, so the codes are already recorded when the service run returns.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            last = resultData;
        }
    }

    private static Results run(Intent intent) throws Exception {
        Results results = new Results();
        // The receiver is put under GCSyncService's status key before the run, so it is in place
        // for the first status.
        intent.putExtra(GCSyncService.EXTRA_STATUS_RECEIVER, results);
        AudioOnboardingFixtures.runService(DeezerService.class, intent);
        return results;
    }

    @Test
    public void handedTracksBecomeItemsAndForeignLinksFail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These fixture texts are the ones the error case below expects as its title and subtitle.
        AudioOnboardingFixtures.data(app, "{\"112\": \"Oups\", \"101105\": \"Lecture impossible\"}");
        String playlist = "https://www.deezer.com/fr/playlist/908622995";
        // The first track has "false" in the stream slot plus an artist and an album. The second
        // has a full stream URL but a null artist and album, so the service must cope when both
        // are missing.
        ArrayList<Track> tracks = new ArrayList<>(Arrays.asList(
                new Track(7001, "Lanterne", "https://www.deezer.com/track/7001", "https://cdn.deezer.example/p1.mp3",
                        "false", 224, new Artist("Les Grillons", "https://img.example/lg.jpg"), new Album(7002, "Pré du soir", "https://img.example/disc.jpg")),
                new Track(2, "Live", "https://www.deezer.com/track/2", "https://cdn.deezer.example/p2.mp3",
                        "https://cdn.deezer.example/full2.mp3", 300, null, null)));

        Results results = run(AudioUtils.getSyncingIntent(app, AudioType.AudioTypeDeezerPlaylist, playlist, tracks));
        // Exactly two reports, RUNNING then FINISHED, with no error in between.
        assertEquals(Arrays.asList(AbstractAudioPlaylistService.STATUS_RUNNING, AbstractAudioPlaylistService.STATUS_FINISHED), results.codes);
        ArrayList<GOAudioTrackItem> items = results.last.getParcelableArrayList(AbstractAudioPlaylistService.EXTRA_RESULT);
        assertEquals(2, items.size());
        // Without a Deezer session a track plays its 30 s preview...
        GOAudioTrackItem preview = items.get(0);
        assertEquals("https://cdn.deezer.example/p1.mp3", preview.getTrackUrl());
        // 30000 ms even though the track itself lasts 224 s, because only the preview is played.
        assertEquals(30000L, preview.getTrackDurationAsLong());
        assertEquals("Les Grillons", preview.getArtistName());
        // The image comes from the album cover, not the artist picture, with ?size=big appended.
        assertEquals("https://img.example/disc.jpg?size=big", preview.getImageURL());
        // The extra URL carries the playlist link the tracks came from, not the track's own link.
        assertEquals(playlist, preview.getExtraURL());
        // ...unless it has a stream, played in full.
        assertEquals("https://cdn.deezer.example/full2.mp3", items.get(1).getTrackUrl());
        // A track played in full keeps its real length: 300 s × 1000 = 300000 ms.
        assertEquals(300000L, items.get(1).getTrackDurationAsLong());

        // A link that is not Deezer's fails before any request, with the error texts.
        results = run(new Intent(app, DeezerService.class).putExtra(AbstractAudioPlaylistService.EXTRA_URL, "https://example.com/playlist/1"));
        // The sequence is RUNNING then ERROR, with no FINISHED.
        assertEquals(Arrays.asList(AbstractAudioPlaylistService.STATUS_RUNNING, AbstractAudioPlaylistService.STATUS_ERROR), results.codes);
        assertEquals("Oups", results.last.getString(GCSyncService.EXTRA_ERROR_TITLE));
        assertEquals("Lecture impossible", results.last.getString(GCSyncService.EXTRA_ERROR_SUBTITLE));

        // A radio link asks for its radio's tracks.
        assertEquals("radio/31/tracks", DeezerUtils.getDeezerRequestFromUrl("https://www.deezer.com/mixes/radio-31"));
    }
}
