package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J33: the partner streaming popups the main screen shows on the audio broadcasts. */
@RunWith(AppTestRunner.class)
public class StreamingPopupTest {

    private static void send(Application app, String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.allevan.android.goevent.gcframework.audio.action." + action)
                .addCategory(app.getPackageName())
                .addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void qobuzAndDeezerBroadcastsShowTheirPopups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioOnboardingFixtures.data(app, "{\"503001\": \"Écoutez sur Qobuz\", \"503002\": \"Essai gratuit\","
                + " \"503003\": \"https://www.qobuz.example/festival\", \"502307\": \"Le festival sur Deezer\"}");
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        TextView qobuzText = activity.findViewById(R.id.streaming_popup_text);
        assertFalse(qobuzText.isShown());

        // Qobuz: the popup shows its texts; its button opens the sponsor link and closes it.
        send(app, "STREAMING_QOBUZ_POPUP");
        assertTrue(qobuzText.isShown());
        assertEquals("Écoutez sur Qobuz", qobuzText.getText().toString());
        activity.findViewById(R.id.streaming_popup_button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.qobuz.example/festival", opened.getDataString());
        assertFalse(qobuzText.isShown());

        // Deezer: a popup window, remembered as shown; a tap starts the Deezer login.
        send(app, "STREAMING_DEEZER_POPUP");
        PopupWindow deezer = shadowOf(app).getLatestPopupWindow();
        assertTrue(deezer.isShowing());
        assertEquals("Le festival sur Deezer", ((TextView) deezer.getContentView().findViewById(R.id.text)).getText().toString());
        assertTrue(new SecureSharedPreferences("goevent", app).getBoolean(GOUtils.getDeezerPopupShown(), false));
        deezer.getContentView().performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(shadowOf(findWebView(login)).getLastLoadedUrl().startsWith("https://connect.deezer.com/oauth/auth.php?app_id="));

        // Left alone, the Deezer popup closes after 15 s.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(deezer.isShowing());
    }

    private static WebView findWebView(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
