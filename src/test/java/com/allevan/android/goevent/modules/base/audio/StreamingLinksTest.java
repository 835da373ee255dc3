/*
 * End-to-end test of listen links. It opens an artist page and taps a streaming link, then starts
 * the player activity from the intent that tap produces. It runs the playlist service that
 * activity started and checks the tracks listed and the preview playing. The back end runs
 * locally, is shared by all tests of the class, and its base URL comes from a system property. The
 * audio manager is shared, so each step checks the current track it leaves behind, and the last
 * step checks that a failed lookup clears it.
 */
package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyService;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;
import com.allevan.android.goevent.testutil.HomeActivityFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The listen links of the sample artists (a Deezer playlist, a Spotify album, an Apple Music
 * album), tapped on the artist's page, are resolved by their playlist services against the local
 * back end's catalogue and listed by the full player, which plays the back end's preview.
 */
@RunWith(AppTestRunner.class)
public class StreamingLinksTest {

    /**
     * Base URL of the local back end; the expected preview URLs are this plus a relative path.
     */
    private static String server;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Started once for the class before any test; the property is read only after it has
        // started.
        HomeActivityFixtures.startBackEnd();
        server = System.getProperty("goevent.server");
    }

    /** Opens the player intent and runs the playlist service it starts. */
    private static Activity play(Intent player, Class<? extends IntentService> service) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is fully set up first, because the service intent run next is the one this
        // activity started.
        Activity activity = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, player).setup().get();
        // The started service intent is fetched and run before returning, so callers can read the
        // track list straight away.
        AudioOnboardingFixtures.runService(service, AudioOnboardingFixtures.startedService(app, service));
        return activity;
    }

    /** Taps the listen link on the artist's page, then plays what it opens. */
    private static Activity listen(int artistId, String label, Class<? extends IntentService> service) throws Exception {
        View page = ScheduleFixtures.openDetail(ArtistDetailFragment.class, artistId);
        // The row is found by its visible label.
        ScheduleFixtures.tapRow(page, label);
        // The tap starts an activity, and the player is built from that started intent.
        return play(ScheduleFixtures.nextStarted(page), service);
    }

    private static List<String> tracks(Activity player) {
        ListView list = player.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a GOAudioTrackItem, and the names keep the list order.
            names.add(((GOAudioTrackItem) list.getAdapter().getItem(i)).getTrackName());
        }
        return names;
    }

    @Test
    public void listenLinksListTheirTracks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Loads the back end's data before any artist page is opened.
        HomeActivityFixtures.firstUpdate();
        // Every media source reports a 30000 ms duration and no preparation delay, so any preview
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        GOAudioManager audio = GOAudioManager.from(app);

        Activity deezer = listen(1, "Les ondes du festival", DeezerService.class);
        // Artist 1's Deezer playlist must list exactly these five tracks, in this order.
        assertEquals(Arrays.asList("Fréquence rouge", "Le tram de sept heures", "Dune", "Court-circuit", "Griot du fleuve"), tracks(deezer));
        // The first listed track plays, using the back end's preview 7101.
        assertEquals(server + "previews/7101.wav", audio.getCurrentTrack().getTrackUrl());
        assertEquals(GOAudioManager.STATUS_PLAYING, audio.getPlayerStatus());

        // Spotify: the app token first, then the album.
        Activity spotify = listen(2, "Cuivres du matin", SpotifyService.class);
        assertEquals(Arrays.asList("Le tram de sept heures", "Fanfare des toits"), tracks(spotify));
        // The current track also carries its artist name.
        assertEquals("Mira Sol", audio.getCurrentTrack().getArtistName());
        assertEquals(server + "previews/7201.wav", audio.getCurrentTrack().getTrackUrl());

        Activity apple = listen(3, "Lumière de sable", AppleMusicService.class);
        assertEquals(Arrays.asList("Dune", "Griot du fleuve", "Nuit de Ségou"), tracks(apple));
        assertEquals(server + "previews/7301.wav", audio.getCurrentTrack().getTrackUrl());
        assertEquals(GOAudioManager.STATUS_PLAYING, audio.getPlayerStatus());
        // A real HTTP request to the preview URL checks that the back end serves it as audio/wav.
        HttpURLConnection preview = (HttpURLConnection) new URL(audio.getCurrentTrack().getTrackUrl()).openConnection();
        assertEquals("audio/wav", preview.getContentType());

        // A playlist Deezer does not know: its error object ends in the player's error.
        Intent unknown = GOLinkRecognizer.getLinkIntent(app, GOLinkRecognizer.LinkType.DEEZER, "https://www.deezer.com/fr/playlist/9999");
        // The player is started straight from a built intent, with no artist page, for a playlist
        // id that the back end does not have.
        Activity failed = play(unknown, DeezerService.class);
        // Both error texts are read from the player's error views.
        assertEquals("Une erreur est survenue", ((TextView) failed.findViewById(R.id.audioplayer_modal_error_title)).getText().toString());
        assertEquals("Ce titre ne peut pas être lu.", ((TextView) failed.findViewById(R.id.audioplayer_modal_error_subtitle)).getText().toString());
        // The failure leaves no current track in the shared manager.
        assertEquals(null, audio.getCurrentTrack());
    }
}
