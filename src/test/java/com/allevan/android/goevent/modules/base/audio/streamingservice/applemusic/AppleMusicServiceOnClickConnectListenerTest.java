/*
 * Checks what each streaming service button of the full player opens. A helper builds the player
 * for a given type and URL, clears the activity starts recorded so far and taps a button. The test
 * then reads the next started intent. For Apple Music with its app absent that is the store page.
 * For Qobuz it is the sponsor page, and for Spotify it is the login, started for a result.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;

/** The full player's streaming service button connects the user's account. */
@RunWith(AppTestRunner.class)
public class AppleMusicServiceOnClickConnectListenerTest {

    /**
     * Returns the player so that callers can read the intents it started for a result.
     */
    private static GOBlurModalOneFragmentActivity tapServiceButton(Application app, AudioType type, String url, int button) {
        Bundle args = new Bundle();
        args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", type);
        args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
        Intent intent = FeatureHelper.createModalFragmentActivity(app, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
        GOBlurModalOneFragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
        // Clearing here makes the next started intent the one that the tap started.
        shadowOf(app).clearNextStartedActivities();
        player.findViewById(button).performClick();
        return player;
    }

    @Test
    public void serviceButtonsOpenTheirLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Text 503003 is the URL the Qobuz footer must open.
        AudioOnboardingFixtures.data(app, "{\"123\": \"Essayer Qobuz\", \"503003\": \"https://www.qobuz.example/festival\"}");

        // Apple Music, not installed: its Play Store page, with the subscription as referrer.
        tapServiceButton(app, AudioType.AudioTypeAppleMusic, "https://music.apple.com/fr/playlist/fete/pl.1", R.id.audioplayer_streaming_service_button);
        // Read from the application's shadow, because the button starts a plain activity, not one
        // for a result.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The subscription URL is URL-encoded in UTF-8 and put as utm_source inside the referrer
        // parameter.
        assertEquals("https://play.google.com/store/apps/details?id=com.apple.android.music&referrer=utm_source="
                + URLEncoder.encode("https://itunes.apple.com/subscribe?app=music&at=YOUR_AFFILIATE_TOKEN", "utf-8"), store.getDataString());

        // Qobuz: its footer opens the sponsor page of text 503003.
        tapServiceButton(app, AudioType.AudioTypeQobuz, "https://play.qobuz.com/playlist/1", R.id.streaming_footer_button);
        assertEquals("https://www.qobuz.example/festival", shadowOf(app).getNextStartedActivity().getDataString());

        // Spotify: its login screen, answered to the player.
        GOBlurModalOneFragmentActivity player = tapServiceButton(app, AudioType.AudioTypeSpotify, "https://open.spotify.com/album/2noRn2Aes5aoNVsU6iWThc",
                R.id.audioplayer_streaming_service_button);
        // Started for a result by the player activity, so it is read from that activity's shadow.
        ShadowActivity.IntentForResult login = shadowOf(player).getNextStartedActivityForResult();
        // This request code lets the player match the login's answer.
        assertEquals(GOSpotify.REQUEST_CODE, login.requestCode);
        // The Spotify SDK's login activity, checked by its class name.
        assertEquals("com.spotify.sdk.android.auth.LoginActivity", login.intent.getComponent().getClassName());
    }
}
