/*
 * Checks the full-screen player on a podcast feed served by a local HTTP server. The player
 * activity is built from a modal intent, then the podcast service it started is run so the episode
 * list is filled. The test checks the listing, the first episode playing, a row tap and a downward
 * fling that closes the player. It also checks a feed that cannot be read, which shows the
 * configured error texts and leaves the manager idle. The server is stopped in finally, even when
 * an assertion fails.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.base.audio.streamingservice.custom.PodcastsService;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The full-screen player on a podcast feed, resolved by its playlist service. */
@RunWith(AppTestRunner.class)
public class AudioPlayerFullFragmentNextTest {

    /**
     * Two episodes: the first declares a 12:00 duration and the second none. Both have an MP3
     * enclosure whose URL becomes the track URL.
     */
    private static final String FEED = "<rss><channel><title>Les coulisses</title><itunes:author>Radio Fête</itunes:author>"
            + "<item><title>Épisode 1</title><enclosure url=\"https://cdn.example/e1.mp3\" type=\"audio/mpeg\"/><itunes:duration>12:00</itunes:duration></item>"
            + "<item><title>Épisode 2</title><enclosure url=\"https://cdn.example/e2.mp3\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";

    private static GOBlurModalOneFragmentActivity openPlayer(Application app, String url) throws Exception {
        Bundle args = new Bundle();
        // The type is unknown, and the podcast service run below is the one that resolves the URL.
        args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeUnknown);
        args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
        Intent intent = FeatureHelper.createModalFragmentActivity(app, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
        GOBlurModalOneFragmentActivity activity = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
        // The player activity starts the service itself; here that started intent is fetched and
        // run before returning.
        Intent sync = AudioOnboardingFixtures.startedService(app, PodcastsService.class);
        AudioOnboardingFixtures.runService(PodcastsService.class, sync);
        return activity;
    }

    @Test
    public void feedTracksAreListedAndPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Texts 112 and 101105 are the error title and subtitle checked at the end.
        AudioOnboardingFixtures.data(app, "{\"112\": \"Oups\", \"101105\": \"Lecture impossible\"}");
        // 720000 ms matches the feed's 12:00. Each enclosure needs a registered duration for the
        // shadow player to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/e1.mp3"), new ShadowMediaPlayer.MediaInfo(720000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/e2.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Serves FEED with status 200 under /podcast/; other paths such as /gone/ are not served.
        HttpServer server = AudioOnboardingFixtures.serve("/podcast/", 200, FEED);
        try {
            // The port is the one the server actually bound.
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            GOBlurModalOneFragmentActivity activity = openPlayer(app, host + "/podcast/feed.rss");
            GOAudioManager audio = GOAudioManager.from(app);

            // The feed's episodes are listed, and the first one plays.
            ListView list = activity.findViewById(android.R.id.list);
            // Two rows, one per feed item.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(true, list.isShown());
            assertEquals("https://cdn.example/e1.mp3", audio.getCurrentTrack().getTrackUrl());
            assertEquals(GOAudioManager.STATUS_PLAYING, audio.getPlayerStatus());
            assertEquals("Épisode 1", ((TextView) activity.findViewById(R.id.audioplayer_current_track_zone_title)).getText().toString());

            // A row tap plays that episode.
            list.performItemClick(null, 1, list.getItemIdAtPosition(1));
            // The looper runs so the new track is loaded before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals("https://cdn.example/e2.mp3", audio.getCurrentTrack().getTrackUrl());

            // A downward fling closes the player.
            View player = activity.getSupportFragmentManager().getFragments().get(0).getView();
            long t = SystemClock.uptimeMillis();
            // Down at y 0, move to 100 after 10 ms, up at 200 after 20 ms: a fast downward fling.
            player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, 100, 0));
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 200, 0));
            assertTrue(activity.isFinishing());

            // A feed that cannot be read shows the error texts and releases the player.
            GOBlurModalOneFragmentActivity failed = openPlayer(app, host + "/gone/feed.rss");
            View error = failed.findViewById(R.id.audioplayer_modal_error_title);
            assertEquals("Oups", ((TextView) error).getText().toString());
            assertEquals("Lecture impossible", ((TextView) failed.findViewById(R.id.audioplayer_modal_error_subtitle)).getText().toString());
            // The previous episode's playback is stopped by the failure.
            assertEquals(GOAudioManager.STATUS_IDLE, audio.getPlayerStatus());
            assertEquals(null, audio.getCurrentTrack());
        } finally {
            // Zero means stop without waiting for exchanges still in progress.
            server.stop(0);
        }
    }
}
