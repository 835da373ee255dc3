/*
 * Follows a push from the system broadcast to the posted notification. A RECEIVE broadcast is sent
 * to the app package and the main looper is drained, so Firebase's receiver starts the messaging
 * service. That start intent is replayed into a Robolectric-built GOMessagingService, and the test
 * polls until a notification appears. Then onNewToken is called directly, and the service must
 * start a registration request for the new token.
 */
package com.allevan.android.goevent.goframework.firebase.messaging;

import static com.allevan.android.goevent.testutil.AppDataFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push reaches the app's messaging service as Firebase delivers it and is posted; a new token is registered. */
@RunWith(AppTestRunner.class)
public class GOMessagingServiceTest {

    @Test
    public void dataMessageIsPostedAndNewTokenRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Cleared so that the next started service read below is the one caused by the broadcast.
        shadowOf(app).clearStartedServices();
        // A high-priority data message, as Google Play services broadcasts it to Firebase's receiver,
        // which hands it to the service that answers MESSAGING_EVENT.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                        .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                        .putExtra("from", "1234").putExtra("type", "0").putExtra("id", "7").putExtra("message", "Gates open"));
        // Broadcast receivers run on the main looper; without idling it, no service would have
        // been started yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals("com.google.firebase.MESSAGING_EVENT", event.getAction());
        assertEquals(GOMessagingService.class.getName(), event.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1. The notification may be posted later,
        // so idleUntil polls for up to 10000 ms.
        GOMessagingService service = Robolectric.buildService(GOMessagingService.class, event).create().startCommand(0, 1).get();
        idleUntil(() -> notifications.size() > 0, 10000);

        Notification push = notifications.getAllNotifications().get(0);
        assertEquals("Gates open", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The message's "id" extra ends up on the tap intent under EXTRA_NOTIFICATION_ID.
        assertEquals("7", shadowOf(push.contentIntent).getSavedIntent().getStringExtra(GONotificationManager.EXTRA_NOTIFICATION_ID));

        // The service started in response is compared as a URI string against a fresh register
        // intent for token-9.
        service.onNewToken("token-9");
        assertEquals(GOMessagingRegistrationService.Companion.newRegisterIntent(app, "token-9").toUri(0),
                shadowOf(app).getNextStartedService().toUri(0));
    }
}
