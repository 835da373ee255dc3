/*
 * Stores 15-minute reminder delays, the reminder texts and one show two hours away, then stars its
 * artist so an alarm is scheduled. That alarm is fired through the shadow AlarmManager, and the
 * test waits for the notification. It checks the channel, the title, the text giving the delay in
 * minutes, and the tap intent. Finally it sends the receiver a show id the schedule lacks and
 * checks that nothing more is posted.
 */
package com.allevan.android.goevent.goframework.receiver;

import static com.allevan.android.goevent.testutil.FavoritesFixtures.HOUR;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.alarmManager;
import static com.allevan.android.goevent.testutil.AppDataFixtures.idleUntil;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.reminderDelays;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.reminderTexts;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.shows;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.now;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.provider.ScheduleContract;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A reminder alarm going off posts the notification of its show. */
@RunWith(AppTestRunner.class)
public class AlertReceiverTest {

    @Test
    public void alarmPostsTheReminderOfItsShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = now();
        // Both values are 900000 ms, so the only delay in play is 15 minutes.
        reminderDelays(app, "900000", "900000");
        reminderTexts(app);
        shows(app, 2, 7, "Mira Sol", 12, now + 2 * HOUR);
        // Starring is what schedules the alarm fired below; without it peekNextScheduledAlarm
        // would find none.
        GOFavoriteManager.from(app).edit().addBaseObject("Mira Sol", 2, 7).commit();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Firing sends the alarm's PendingIntent, which reaches AlertReceiver with the show's
        // content URI.
        shadowOf(alarmManager(app)).fireAlarm(shadowOf(alarmManager(app)).peekNextScheduledAlarm());
        // Posting may finish after the broadcast returns, so idleUntil polls for up to 10000 ms.
        idleUntil(() -> notifications.size() > 0, 10000);

        assertEquals(1, notifications.size());
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals("com.allevan.android.goevent.derivation.Constants.Reminder", reminder.getChannelId());
        assertEquals("Mira Sol", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // "15 minutes" comes from the 900000 ms delay, not from the two hours still left before
        // the show.
        assertEquals("Mira Sol commence dans 15 minutes", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainMobileActivity.class.getName(), tap.getComponent().getClassName());
        // The active notification's tag is the same value as the tap intent's
        // EXTRA_NOTIFICATION_ID, which links the tap back to that notification.
        assertEquals(notifications.getActiveNotifications()[0].getTag(), tap.getStringExtra(GONotificationManager.EXTRA_NOTIFICATION_ID));

        // A show the schedule no longer has: nothing is posted.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, AlertReceiver.class))
                .setData(ContentUris.withAppendedId(ScheduleContract.Shows.CONTENT_URI, 99)));
        // The condition is never true, so this just waits out 1000 ms, giving any late posting
        // time to appear.
        idleUntil(() -> false, 1000);
        // Still one notification: show 99 has no row, so the receiver posts nothing for it.
        assertEquals(1, notifications.size());
    }
}
