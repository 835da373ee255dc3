/*
 * Runs GOMessagingRegistrationService against a local stub back end. Each call builds the service
 * with Robolectric and invokes handleIntent directly, so its effects can be read as soon as it
 * returns. The back end's registrations, keyed by token, are checked together with
 * MessagingRegistrationHelper's per-language flag. The server is then stopped to exercise the
 * retry alarms, and it stays stopped for the rest of the class.
 */
package com.allevan.android.goevent.goframework.firebase.messaging;

import static com.allevan.android.goevent.testutil.FavoritesFixtures.alarmManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/** The device's push token is registered on the back end for the app's language, and unregistered. */
@RunWith(AppTestRunner.class)
public class GOMessagingRegistrationServiceTest {

    /**
     * Shared by the whole class. It is opened once in BeforeClass, and its base URL reaches the
     * app through the goevent.server system property before any test runs.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackEnd() throws IOException {
        server = BackendServer.open(new File("stubs/backend/data"), 0);
        System.setProperty("goevent.server", server.getBaseUrl());
    }

    @Test
    public void tokenIsRegisteredThenUnregistered() {
        Application app = RuntimeEnvironment.getApplication();

        run(GOMessagingRegistrationService.Companion.newRegisterIntent(app, "token-1"));
        Map<String, String> registration = server.getNotifications().getRegistrations().get("token-1");
        // The registration sends the language index as the string "0" alongside a three-letter
        // code. isRegistered is kept per language index, which is why index 1 stays false below.
        assertEquals("0", registration.get("language"));
        assertEquals("fre", registration.get("lang_code"));
        assertEquals("android", registration.get("platform"));
        // device_id must equal the user id kept in the "goevent" SecureSharedPreferences under the
        // key from GOUtils.getGcUserIdKey.
        assertEquals(new SecureSharedPreferences("goevent", app).getString(GOUtils.getGcUserIdKey(), null), registration.get("device_id"));
        assertTrue(MessagingRegistrationHelper.isRegistered(app, 0));
        assertFalse(MessagingRegistrationHelper.isRegistered(app, 1));
        // Registered in this language: the next start asks for nothing.
        shadowOf(app).clearStartedServices();
        ((GoeventApplication) app).initMessaging();
        // The started services were cleared just before initMessaging, so a null here shows that
        // initMessaging itself started nothing.
        assertNull(shadowOf(app).getNextStartedService());

        run(GOMessagingRegistrationService.Companion.newUnregisterIntent(app));
        // Unregistering removes the token's entry on the back end and clears the flag for language
        // 0.
        assertFalse(server.getNotifications().getRegistrations().containsKey("token-1"));
        assertFalse(MessagingRegistrationHelper.isRegistered(app, 0));

        // The back end cannot be reached: the call is tried again 30 s later, then 60 s after the
        // retry fails, and the app's next start cancels the retry.
        server.stop();
        // With the server stopped the request fails: the token is not marked as registered, and an
        // RTC alarm is set to retry instead.
        run(GOMessagingRegistrationService.Companion.newRegisterIntent(app, "token-2"));
        assertFalse(MessagingRegistrationHelper.isRegistered(app, 0));
        Intent retry = retry(app, 30);
        // Intents are compared through toUri(0) because Intent has no value equality. The retry
        // repeats the same register request, token-2 included.
        assertEquals(GOMessagingRegistrationService.Companion.newRegisterIntent(app, "token-2").toUri(0), retry.toUri(0));
        run(retry);
        // Running the retry fails again and schedules the next alarm about 60 s out, which retry()
        // checks before initMessaging is called.
        retry(app, 60);
        ((GoeventApplication) app).initMessaging();
        // After the app's start logic runs, no alarm remains queued in the shadow AlarmManager.
        assertNull(shadowOf(alarmManager(app)).peekNextScheduledAlarm());
    }

    /** The service intent of the retry alarm, checked to go off about the given seconds from now. */
    private static Intent retry(Application app, int seconds) {
        // peekNextScheduledAlarm returns the earliest alarm without removing it, so the same alarm
        // is still scheduled after this helper returns.
        ScheduledAlarm retry = shadowOf(alarmManager(app)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, retry.type);
        // triggerAtTime is wall-clock milliseconds (RTC). The window (seconds - 10, seconds] in ms
        // allows for time spent since scheduling: for 30 it accepts 20001 to 30000 ms.
        long delay = retry.triggerAtTime - System.currentTimeMillis();
        assertTrue(delay + " ms", delay > (seconds - 10) * 1000L && delay <= seconds * 1000L);
        // The alarm's PendingIntent wraps the service intent that would be started, and that
        // intent is what is returned and later run.
        return shadowOf(retry.operation).getSavedIntent();
    }

    private static void run(Intent intent) {
        // create then handleIntent runs the work on the test thread, so callers can assert right
        // after run returns.
        Robolectric.buildIntentService(GOMessagingRegistrationService.class, intent).create().handleIntent();
    }
}
