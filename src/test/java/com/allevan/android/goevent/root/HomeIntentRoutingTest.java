/*
 * Uses HomeActivityFixtures to start the local back end, run the first update and finish
 * onboarding, so MainMobileActivity opens on its home screen. One test drives the activity through
 * an ActivityController: launch with a nested intent, then pause and resume cycles, then newIntent
 * with a foreign nested intent and with a posted notification's content intent. After each step it
 * reads the activities the shadow has recorded and the latest dialog.
 */
package com.allevan.android.goevent.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.GCNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.HomeActivityFixtures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home activity forwards EXTRA_INTENT once, and only to its own activities; a tapped
 * notification is opened through GONotificationManager.
 */
@RunWith(AppTestRunner.class)
public class HomeIntentRoutingTest {

    @BeforeClass
    public static void startBackEnd() throws Exception {
        HomeActivityFixtures.startBackEnd();
    }

    @Test
    public void forwardsOnlyOwnActivitiesOnce() {
        HomeActivityFixtures.firstUpdate();
        HomeActivityFixtures.finishOnboarding();
        Intent own = new Intent(HomeActivityFixtures.app(), SettingsActivity.class)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent start = new Intent(HomeActivityFixtures.app(), MainMobileActivity.class)
                .putExtra(GOHomeActivity.EXTRA_INTENT, own);
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainMobileActivity home = controller.get();

        // getNextStartedActivity consumes the recorded intent, so the later null checks see only
        // activities started after this one.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Consumed: the next resume does not open it again.
        assertFalse(home.getIntent().hasExtra(GOHomeActivity.EXTRA_INTENT));
        // Resuming again runs the forwarding a second time; the null result shows that the
        // consumed extra is not acted on twice.
        controller.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity());

        // An intent aimed at another app is dropped.
        Intent foreign = new Intent().setComponent(new ComponentName("com.example.other", "com.example.other.Main"));
        // newIntent replaces the activity's intent, and the following resume is what handles the
        // nested foreign intent.
        controller.newIntent(new Intent(HomeActivityFixtures.app(), MainMobileActivity.class).putExtra(GOHomeActivity.EXTRA_INTENT, foreign));
        controller.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The foreign extra is removed as well, so a later resume cannot retry it.
        assertFalse(home.getIntent().hasExtra(GOHomeActivity.EXTRA_INTENT));

        // A tapped notification without a link shows its message over the home screen.
        GONotificationManager notifications = GONotificationManager.Companion.getInstance(HomeActivityFixtures.app());
        // The lookup below finds the posted notification under tag "n1" and id 0.
        notifications.notify(new GCNotificationBuilder(new GCNotificationPayload(0, "n1", "Rendez-vous à 18 h")));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager system = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(system).getNotification("n1", 0);
        // The saved intent is the one wrapped in the content PendingIntent, which is what a tap
        // would deliver to the activity.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        controller.newIntent(tapped);
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rendez-vous à 18 h", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the tapped notification is handled, the system manager holds no notifications.
        assertEquals(0, shadowOf(system).size());
    }
}
