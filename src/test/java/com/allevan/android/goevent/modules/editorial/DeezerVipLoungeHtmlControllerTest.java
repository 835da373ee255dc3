/*
 * Drives the VIP lounge page through three user states in one activity: a logged-in premium user,
 * a logged-out user, and a user who has sent the lounge form. Text ids 502214 to 502217 point at
 * page texts 1001 to 1004. Each state must load its own page into the web view through
 * loadDataWithBaseURL, which page waits for. Link taps are passed straight to the web view client,
 * and the form's result is handed back to the activity by hand.
 */
package com.allevan.android.goevent.modules.editorial;

import static com.allevan.android.goevent.testutil.AppDataFixtures.designData;
import static com.allevan.android.goevent.testutil.AppDataFixtures.idleUntil;
import static com.allevan.android.goevent.testutil.AppDataFixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.form.DeezerVipLoungeFormFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The Deezer VIP lounge page follows the Deezer session and the lounge form. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeezerVipLoungeHtmlControllerTest {

    /**
     * Blocks until the last HTML loaded with a base URL contains expected, then returns that HTML;
     * the condition is checked again while idling, since the load need not happen within the call
     * that changed the state.
     */
    private static String page(WebView web, String expected) throws InterruptedException {
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(expected));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsThePageOfTheUserStateAndRecordsTheSentForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        designData(app);
        texts(app, "{\"502214\": \"1001\", \"502215\": \"1002\", \"502216\": \"1003\", \"502217\": \"1004\","
                + " \"1001\": {\"title\": \"VIP\", \"content\": \"<p>Bienvenue</p>\"},"
                + " \"1002\": {\"title\": \"VIP\", \"content\": \"<p class='DeezerUser'>Bonjour</p>\"},"
                + " \"1003\": {\"title\": \"VIP\", \"content\": \"<p>Non éligible</p>\"},"
                + " \"1004\": {\"title\": \"VIP\", \"content\": \"<p>Merci</p>\"}}");
        // A premium Deezer user is logged in.
        new SecureSharedPreferences(GOUtils.getDeezer(), app).edit().putString("access_token", "token")
                .putInt("status", 1).putString("firstname", "Léa").apply();
        // createModalFragmentActivity gives the intent that hosts the controller in a one-fragment
        // activity.
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(app, DeezerVipLoungeHtmlController.class)).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        page(web, "Bonjour");
        // The page-finished callback is called by hand with the asset base; the URL it then loads
        // is a script that appends the stored first name to the page.
        client.onPageFinished(web, "file:///android_asset/");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("innerHTML += ' Léa'"));

        // Logged out: back to the welcome page, whose link opens the Deezer login.
        GODeezer.from(app).disconnectFromDeezer(app);
        assertTrue(page(web, "Bienvenue").contains("Bienvenue"));
        // true means the client consumed the link instead of letting the web view load it, and a
        // dialog must now be showing.
        assertTrue(client.shouldOverrideUrlLoading(web, "internal://deezerlogin"));
        assertNotNull(ShadowDialog.getLatestDialog());

        // The form page, answered OK.
        assertTrue(client.shouldOverrideUrlLoading(web, FormHtmlFragment.FORM_URL));
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeezerVipLoungeFormFragment.class.getName(), form.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        // The form's OK result is fed back by hand, as the form screen itself never runs here.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent());
        assertTrue(page(web, "Merci").contains("Merci"));
        // Both flags are read with false as the default, so true proves they were written; after
        // this the user is no longer VIP-eligible.
        assertTrue(new SecureSharedPreferences(GOUtils.getDeezer(), app).getBoolean(GOUtils.getDeezerVipLoungeFormCompleted(), false));
        assertTrue(new SecureSharedPreferences(GOUtils.getDeezer(), app).getBoolean("has_vip", false));
        assertFalse(GODeezer.from(app).isUserEligibleVip());
    }
}
