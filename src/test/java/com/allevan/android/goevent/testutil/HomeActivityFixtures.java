/*
 * Puts the app in the state the home-activity tests start from. startBackEnd runs first, before
 * any app class reads the goevent.server property. firstUpdate then drives one over-the-air update
 * from request to result, and finishOnboarding writes the flags that mark onboarding as done into
 * the app's SecureSharedPreferences.
 */
package com.allevan.android.goevent.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Set-up shared by the home-activity tests: data and prefs of the app. */
public final class HomeActivityFixtures {

    private HomeActivityFixtures() {
    }

    /** Points the app at the local back end; call before any app class is loaded. */
    public static void startBackEnd() throws Exception {
        // The property holds the URL that BackendServer.start returns. The server serves the
        // folder given, which is resolved from the test's working directory.
        System.setProperty("goevent.server", BackendServer.start(new File("stubs/backend/data")));
    }

    public static GoeventApplication app() {
        return (GoeventApplication) RuntimeEnvironment.getApplication();
    }

    /** The first over-the-air update, as GOUpdateManager runs it: schedule, texts and images. */
    public static void firstUpdate() {
        GOUpdateManager.from(app()).update();
        // Robolectric only records started services. The recorded intent is therefore taken back
        // and the IntentService is built and run on this thread with handleIntent.
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildIntentService(GOUpdateService.class, started).create().handleIntent();
        // Idling the main looper delivers whatever the service posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SecureSharedPreferences prefs() {
        return new SecureSharedPreferences(GOUtils.SHARED_PREFS, app());
    }

    /** A user who went through the onboarding and accepted the privacy policy. */
    public static void finishOnboarding() {
        // commit writes both flags at once, before the test goes on.
        prefs().edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true)
                .putBoolean(GOUtils.getPrivacyAcceptedKey(), true).commit();
    }
}
