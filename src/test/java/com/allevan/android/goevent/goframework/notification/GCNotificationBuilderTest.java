/*
 * Checks GCNotificationBuilder against a local stub back end, started once with
 * BackendServer.start, whose URL goes into the goevent.server property. A type 1 payload naming
 * alert "2" is sent through GONotificationManager, and the test waits for the posted notification.
 * That notification's title and text come from the alerts API, not from the payload message. The
 * build helper then calls buildNotification directly and turns the callback into one string per
 * case.
 */
package com.allevan.android.goevent.goframework.notification;

import static com.allevan.android.goevent.testutil.AppDataFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification;
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload;
import com.allevan.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A push that names an alert is completed from the alerts API of the local back end, then posted. */
@RunWith(AppTestRunner.class)
public class GCNotificationBuilderTest {

    @BeforeClass
    public static void startBackEnd() throws IOException {
        // Set before any test runs, so the builder's requests reach the stub.
        System.setProperty("goevent.server", BackendServer.start(new File("stubs/backend/data")));
    }

    @Test
    public void alertPushGetsItsTitleMessageAndLinkFromTheAlertsApi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Payload type 1, id "2", message "Nouvel horaire". The posted text shows the API's
        // message replaces this one.
        GONotificationManager.Companion.getInstance(app).notify(new GCNotificationBuilder(new GCNotificationPayload(1, "2", "Nouvel horaire")));
        // Building waits on the back end, so idleUntil polls for up to 10000 ms.
        idleUntil(() -> notifications.size() > 0, 10000);

        assertEquals(1, notifications.size());
        Notification push = notifications.getAllNotifications().get(0);
        assertEquals("com.allevan.android.goevent.derivation.Constants.Notification", push.getChannelId());
        assertEquals("Changement d'horaire", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Les Ondes Rouges jouent à 21 h sur la Scène des Grillons.", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The alert id is carried on the tap intent under EXTRA_NOTIFICATION_ID.
        assertEquals("2", shadowOf(push.contentIntent).getSavedIntent().getStringExtra(GONotificationManager.EXTRA_NOTIFICATION_ID));

        // Built on the spot: the link and the alert's own message; a plain message (type 0); an alert the API does not have; an unknown type.
        assertEquals("https://example.org/horaires | Les Ondes Rouges jouent à 21 h sur la Scène des Grillons.", build(app, 1, "2"));
        // Type 0 is built from the payload alone and has no title. Type 1 with the unknown id 99
        // and the unknown type 5 both end in the failure callback.
        assertEquals("message 7 (no title)", build(app, 0, "7"));
        assertEquals("failure", build(app, 1, "99"));
        assertEquals("failure", build(app, 5, "7"));
    }

    /**
     * Turns the outcome into one string. With a title it is the link and message joined by " | ";
     * without a title it is the message plus " (no title)"; on failure it is "failure".
     */
    private static String build(Context context, int type, String id) {
        List<String> result = new ArrayList<>();
        new GCNotificationBuilder(new GCNotificationPayload(type, id, "message " + id)).buildNotification(context, new NotificationBuildListener() {
            @Override
            public void onNotificationBuildSuccess(GCNotification notification) {
                result.add(notification.getTitle() == null ? notification.getMessage() + " (no title)" : notification.getLink() + " | " + notification.getMessage());
            }

            @Override
            public void onNotificationBuildFailure(NotificationException exception) {
                result.add("failure");
            }
        });
        // Exactly one callback must have run by the time buildNotification returns, including for
        // the type 1 cases that query the back end.
        assertEquals(1, result.size());
        return result.get(0);
    }
}
