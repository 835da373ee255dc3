/*
 * Checks the reminder alarms GOAlertManager keeps for starred shows. The manager is obtained
 * before the delay settings exist, the managers are flushed, shows are inserted and two objects
 * are starred. The scheduled alarms are read back as "shows/<id> in <minutes> min" strings.
 * Changing the delay index reschedules every alarm, and the last choice, -1, removes them all.
 */
package com.allevan.android.goevent.goframework.manager;

import static com.allevan.android.goevent.testutil.FavoritesFixtures.HOUR;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.MINUTE;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.alarmManager;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.alarms;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.shows;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.now;
import static com.allevan.android.goevent.testutil.AppDataFixtures.setting;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Collections;

/** One exact alarm per coming show of the starred artists and events, the chosen delay before it. */
@RunWith(AppTestRunner.class)
public class GOAlertManagerTest {

    @Test
    public void remindersFollowTheChosenDelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = now();
        // A first install: the alert manager is made before the first update brings the delays.
        GOAlertManager alerts = GOAlertManager.from(app);
        // Delays are in ms: 900000 is 15 min and 3600000 is 60 min, with 15 min as the default.
        sql(app, setting("feature_fav_reminder_delays", "900000,3600000"), setting("feature_fav_reminder_default_delay", "900000"));
        ((GoeventApplication) app).flushManagers();
        // Artist 7 plays in 90 min, in 10 min (too late for a reminder) and played yesterday;
        // event 3 is in 3 h; artist 8 is not starred.
        shows(app, 2, 7, "Mira Sol", 70, now + 90 * MINUTE, now + 10 * MINUTE, now - 24 * HOUR);
        shows(app, 0, 3, "Débat", 73, now + 3 * HOUR);
        shows(app, 2, 8, "Kora Lumen", 80, now + 2 * HOUR);
        // The choices are the configured delays followed by -1, which stands for never.
        assertArrayEquals(new long[]{900000, 3600000, -1}, alerts.getAlertChoices());

        // Committing the favourite edit is what schedules the reminders checked just after it.
        GOFavoriteManager.from(app).edit().addBaseObject("Mira Sol", 2, 7).addBaseObject("Débat", 0, 3).commit();

        // 90 min minus 15 gives 75, and 180 minus 15 gives 165. The show 10 min away would need an
        // alarm in the past, the one yesterday has passed, and the unstarred artist gets none.
        assertEquals(Arrays.asList("shows/70 in 75 min", "shows/73 in 165 min"), alarms(app, now));
        ScheduledAlarm first = shadowOf(alarmManager(app)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        // An exact wake-up alarm that is also allowed while the device is idle.
        assertTrue(first.allowWhileIdle);
        Intent broadcast = shadowOf(first.operation).getSavedIntent();
        assertEquals(AlertReceiver.class.getName(), broadcast.getComponent().getClassName());
        // The broadcast's data is the content URI of show 70, which is how the receiver knows
        // which show to remind of.
        assertEquals("content://com.allevan.fnacfetehuma.schedule/shows/70", broadcast.getDataString());

        // Settings: an hour before.
        alerts.setAlertTimeBeforeIndex(1);
        // The pick is stored as its delay in ms, 3600000, not as the index 1.
        assertEquals(3600000L, new SecureSharedPreferences("goevent", app).getLong(GOUtils.getAlertTimeKey(), 0));
        // With 60 min: 90 - 60 = 30 and 180 - 60 = 120.
        assertEquals(Arrays.asList("shows/70 in 30 min", "shows/73 in 120 min"), alarms(app, now));

        // Settings: never.
        alerts.setAlertTimeBeforeIndex(2);
        // Index 2 is the -1 choice, so every reminder alarm is cancelled.
        assertEquals(Collections.emptyList(), alarms(app, now));
    }
}
