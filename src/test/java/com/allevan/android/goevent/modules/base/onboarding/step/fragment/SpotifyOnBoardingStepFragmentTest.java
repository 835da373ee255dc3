/*
 * Exercises two partner login steps as dialogs shown over a live MainMobileActivity. The Spotify
 * step counts as pending until a refresh token is stored, its positive button starts the Spotify
 * SDK's login activity for a result, and its negative button dismisses the dialog while logging a
 * partner event. The Deezer step already reports hasPermission as true here, yet its positive
 * button still opens a dialog whose WebView loads the Deezer OAuth page asking for manage_library.
 * Each dialog is shown by tag and the main looper idled so the fragment transaction commits before
 * its views are used.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.partners.deezer.DeezerOnBoardingStepFragment;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Spotify and Deezer partner steps (inactive for the Direct partner this build has). */
@RunWith(AppTestRunner.class)
public class SpotifyOnBoardingStepFragmentTest {

    @Test
    public void partnerStepsAskTheirLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioOnboardingFixtures.data(app, "{\"110203\": \"Connecter Spotify\", \"110204\": \"Plus tard\", \"502104\": \"true\","
                + " \"502339\": \"Connecter Deezer\", \"502340\": \"Plus tard\"}");
        // The main activity supplies the FragmentManager the dialogs attach to and the context
        // hasPermission reads from.
        MainMobileActivity main = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", app);

        // Spotify: pending until a token is kept or can be refreshed.
        SpotifyOnBoardingStepFragment spotify = new SpotifyOnBoardingStepFragment();
        // Nothing stored yet, so the step counts as pending.
        assertFalse(spotify.hasPermission(main));
        // Only the refresh token is stored, and that alone is enough for the step to stop being
        // pending.
        prefs.edit().putString(GOUtils.getSpotifyRefreshToken(), "refresh").commit();
        assertTrue(spotify.hasPermission(main));

        // "Yes" opens the Spotify login; "no" closes the step and is counted.
        spotify.show(main.getSupportFragmentManager(), "spotify");
        // show() commits asynchronously; idling lets the dialog be created so getDialog() is
        // non-null.
        ShadowLooper.idleMainLooper();
        spotify.getDialog().findViewById(R.id.onboarding_positive_button).performClick();
        // The login is started for a result; the request code checked next is the one its reply
        // will carry back to the activity.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GOSpotify.REQUEST_CODE, login.requestCode);
        assertEquals("com.spotify.sdk.android.auth.LoginActivity", login.intent.getComponent().getClassName());
        // Launching the login leaves the dialog open, so its negative button is still reachable.
        spotify.getDialog().findViewById(R.id.onboarding_negative_button).performClick();
        // Dismissal is also a fragment transaction, so it must run before the tag lookup can
        // return null.
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("spotify"));
        // The label of the latest partner event records which button closed the step.
        assertEquals("/welcomescreen/close", AudioOnboardingFixtures.lastEvent(app, "partner").getString("label"));

        // Deezer: never pending outside the Deezer partner; "yes" asks the login with manage_library.
        DeezerOnBoardingStepFragment deezer = new DeezerOnBoardingStepFragment();
        // true means the flow would skip this step, yet it still works when shown directly.
        assertTrue(deezer.hasPermission(main));
        deezer.show(main.getSupportFragmentManager(), "deezer");
        ShadowLooper.idleMainLooper();
        deezer.getDialog().findViewById(R.id.onboarding_positive_button).performClick();
        // The login page opens in a separate dialog; getLatestDialog returns the newest one, whose
        // content view holds the WebView as its first child.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow WebView records loaded URLs without network access, so the query string can
        // be inspected.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://connect.deezer.com/oauth/auth.php?"));
        assertTrue(url, url.contains("manage_library"));
    }
}
