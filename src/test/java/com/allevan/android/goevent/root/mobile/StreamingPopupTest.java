/*
 * Lays down the popup texts, starts the main activity and plays two items through GOAudioManager,
 * checking the popup each one brings. A Qobuz item shows the in-layout popup, whose button opens
 * the sponsor link and hides the popup. A Deezer playlist preview that plays to its end shows a
 * PopupWindow, stores that it was shown, and opens the Deezer login dialog on a tap. Looper time
 * is advanced by hand, so the end of the preview and the popup's 15 s timeout happen without real
 * waiting.
 */
package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** The partner streaming popups the main screen shows on the audio player's broadcasts. */
@RunWith(AppTestRunner.class)
public class StreamingPopupTest {

    /**
     * Registered with ShadowMediaPlayer below so the player can prepare this source.
     */
    private static final String PREVIEW = "https://cdn-preview.example/ouverture.mp3";

    @Test
    public void qobuzAndDeezerBroadcastsShowTheirPopups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioOnboardingFixtures.data(app, "{\"503001\": \"Écoutez sur Qobuz\", \"503002\": \"Essai gratuit\","
                + " \"503003\": \"https://www.qobuz.example/festival\", \"502307\": \"Le festival sur Deezer\"}");
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        TextView qobuzText = activity.findViewById(R.id.streaming_popup_text);
        // The popup text stays hidden until a Qobuz item plays.
        assertFalse(qobuzText.isShown());

        // Qobuz: a Qobuz link played shows the popup with its texts; its button opens the sponsor link and closes it.
        GOAudioManager.from(app).playItem(new GOAudioTrackItem(AudioType.AudioTypeQobuz, "https://open.qobuz.example/album/1"), null);
        // The player's broadcast reaches the activity through the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(qobuzText.isShown());
        assertEquals("Écoutez sur Qobuz", qobuzText.getText().toString());
        activity.findViewById(R.id.streaming_popup_button).performClick();
        // getNextStartedActivity takes the intent the button started, which carries the text under
        // key 503003.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.qobuz.example/festival", opened.getDataString());
        assertFalse(qobuzText.isShown());

        // Deezer: the end of a preview, logged out, shows a popup window, remembered as shown; a tap starts the Deezer login.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREVIEW), new ShadowMediaPlayer.MediaInfo(30000, 0));
        GOAudioTrackItem preview = new GOAudioTrackItem(AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/playlist/1");
        preview.setTrackUrl(PREVIEW);
        GOAudioManager.from(app).playItem(preview, null);
        // Idling 31 s moves the clock past the 30 s preview, so its completion fires while the
        // user is logged out.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // The popup is a PopupWindow, so it is taken from the application shadow and not from the
        // activity's views.
        PopupWindow deezer = shadowOf(app).getLatestPopupWindow();
        assertTrue(deezer.isShowing());
        assertEquals("Le festival sur Deezer", ((TextView) deezer.getContentView().findViewById(R.id.text)).getText().toString());
        // This uses the same prefs name as the app, so it reads the flag the popup wrote.
        assertTrue(new SecureSharedPreferences("goevent", app).getBoolean(GOUtils.getDeezerPopupShown(), false));
        deezer.getContentView().performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // The login dialog's WebView must have loaded the Deezer OAuth page with an app_id.
        assertTrue(shadowOf(findWebView(login)).getLastLoadedUrl().startsWith("https://connect.deezer.com/oauth/auth.php?app_id="));

        // Left alone, the Deezer popup closes after 15 s.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(deezer.isShowing());
    }

    /**
     * Assumes the dialog's content view is the WebView itself, as the first child of
     * android.R.id.content; any other first child makes the cast throw.
     */
    private static WebView findWebView(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
