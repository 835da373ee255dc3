/*
 * Checks the mini player strip at the bottom of the main screen. With a radio configured and
 * nothing loaded, the strip shows a placeholder text. Both its button and an upward fling then
 * open the full player on the radio URL. Once a track plays through the shared audio manager, the
 * strip shows its title and a pause button, and that button pauses it. A second test recreates the
 * main screen and checks where the restored popup fragment lands.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopUpFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The bottom mini player of the main screen. */
@RunWith(AppTestRunner.class)
public class AudioPlayerBottomFragmentNextTest {

    /**
     * The radio stream URL put in the configuration; the full player must receive it unchanged.
     */
    private static final String RADIO = "https://radio.example/live";
    /**
     * A track URL that is given a registered duration below, so the shadow player can prepare it.
     */
    private static final String TRACK = "https://radio.example/ouverture.mp3";

    @Test
    public void radioStripOpensThePlayerThenFollowsThePlayback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The texts JSON supplies the placeholder text checked below, and radio_url sets the
        // radio.
        AudioOnboardingFixtures.data(app, "{\"101117\": \"Écoutez le festival\"}", "radio_url", RADIO);
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class).setup().get();

        // A configured radio: the strip is there, nothing loaded yet.
        View strip = activity.findViewById(R.id.bottom_player);
        assertEquals(View.VISIBLE, strip.getVisibility());
        TextView empty = strip.findViewById(R.id.audioplayer_bottom_empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Écoutez le festival", empty.getText().toString());

        // Idle with no track, the button opens the full player on the radio.
        strip.findViewById(R.id.audioplayer_current_track_zone_player_button).performClick();
        // Read from the activity's shadow, which records startActivity calls without running them.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(GOBlurModalOneFragmentActivity.class.getName(), full.getComponent().getClassName());
        // The modal activity hosts one fragment, named by class in the intent, with its arguments
        // as a separate bundle.
        assertEquals(AudioPlayerFullFragmentNext.class.getName(), full.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        Bundle args = full.getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS);
        assertEquals(RADIO, args.getString("com.allevan.android.goevent.args.AUDIO_URL"));
        // The radio link carries no streaming type.
        assertEquals(AudioType.AudioTypeUnknown, args.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE"));
        // PLAYING is false because nothing was playing when the button was tapped.
        assertFalse(args.getBoolean("com.allevan.android.goevent.args.PLAYING"));

        // An upward fling on the strip opens it too.
        View bottom = strip.findViewById(R.id.constraintLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y 40, move to -30 after 10 ms, up at -100 after 20 ms: 140 px upward in 20 ms,
        // which makes a fast upward fling.
        bottom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 40, 0));
        bottom.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 1, -30, 0));
        bottom.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, -100, 0));
        // The fling starts the same full player as the button.
        full = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerFullFragmentNext.class.getName(), full.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));

        // A track with a duration plays: the strip shows it with a pause button.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // AudioTypeUnknown with a direct URL, the same kind of link as the radio.
        GOAudioTrackItem track = new GOAudioTrackItem(AudioType.AudioTypeUnknown, TRACK);
        track.setTrackName("Ouverture");
        track.setArtistName("Orchestre");
        GOAudioManager.from(app).playItem(track, null);
        // State changes reach the strip through the main looper, so it must run before the strip
        // is read.
        ShadowLooper.idleMainLooper();
        AudioPlayerButton button = strip.findViewById(R.id.audioplayer_current_track_zone_player_button);
        // Pause state shows that the strip sees the track as playing.
        assertEquals(AudioPlayerButton.State.Pause, button.getState());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Ouverture", ((TextView) strip.findViewById(R.id.audioplayer_current_track_zone_title)).getText().toString());
        // The placeholder hides once a track is loaded.
        assertEquals(View.GONE, strip.findViewById(R.id.audioplayer_bottom_empty_text).getVisibility());

        // The button pauses it.
        button.performClick();
        // The looper runs again so the pause reaches the strip.
        ShadowLooper.idleMainLooper();
        assertEquals(AudioPlayerButton.State.Play, button.getState());
        // Pausing leaves the manager idle rather than in a separate paused status.
        assertEquals(GOAudioManager.STATUS_IDLE, GOAudioManager.from(app).getPlayerStatus());
    }

    @Test
    public void recreatedMainScreenPutsTheAudioPopupBackInItsPanel() throws Exception {
        // The same radio setup as above, with no texts.
        AudioOnboardingFixtures.data(RuntimeEnvironment.getApplication(), "{}", "radio_url", RADIO);
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class).setup();

        // As on a rotation: the restored popup fragment goes back into the popup, not into another view.
        controller.recreate();
        // The fragment is looked up by the popup container's id, so this fails if it was restored
        // into any other container.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.popup_audio_player_content) instanceof AudioPlayerPopUpFragment);
    }
}
