/*
 * Drives the home activity's battery alert with fake battery broadcasts and counts the alert
 * dialogs shown. The data is first moved into the festival period and the charging feature is
 * switched on. After that, each pause and resume of the activity makes it check the battery again.
 * Alerts are counted over every dialog shown in the test, so the expected count only grows. The
 * interval is ended by rewriting the stored date of the last alert instead of waiting.
 */
package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.allevan.android.goevent.testutil.HomeActivityFixtures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * During the festival, a low battery that is not charging brings the charging-point alert,
 * at most once per interval (text 110112 seconds, threshold text 110113 %), with the texts of the
 * local back end's sample data.
 */
@RunWith(AppTestRunner.class)
public class BatteryAlertTest {

    @BeforeClass
    public static void startBackEnd() throws Exception {
        HomeActivityFixtures.startBackEnd();
    }

    private static void battery(int status, int level) {
        // A sticky broadcast stays with the application, so the activity's next read of
        // ACTION_BATTERY_CHANGED sees the latest status and level. A scale of 100 makes the level
        // a percentage, so a level of 15 means 15 %.
        HomeActivityFixtures.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static int alerts() {
        int count = 0;
        // ShadowDialog keeps every dialog shown since the test began, dismissed ones included, so
        // this count is cumulative.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Batterie faible".contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void lowBatteryAlertOncePerInterval() throws Exception {
        HomeActivityFixtures.firstUpdate();
        HomeActivityFixtures.finishOnboarding();
        String today = AppDataFixtures.day(new Date());
        // Switches the charging alert on and gives it a link, and adds a show dated today so that
        // the period is During.
        AppDataFixtures.sql(HomeActivityFixtures.app(), "INSERT INTO AppConfiguration (config_key, value) VALUES ('batterycharging_enabled', '1'), "
                        + "('batterycharging_link', 'https://example.org/recharge')",
                "INSERT INTO Shows (_id, object_id, object_type, venue_id, ref_date, date_start, time_start) VALUES (99, 1, 2, 1, '"
                        + today + "', '" + today + "', '20:00:00')");
        // Discharging at 15 % is under the threshold, so the first setup must bring one alert.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15);

        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
        // Runs the work the activity posted, so the alert is on screen before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alerts());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts an activity for the batterycharging_link setting.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("https://example.org/recharge", opened.getDataString());

        // Within the interval: no second alert.
        controller.pause().resume();
        assertEquals(1, alerts());

        // Interval over: none while charging or above the threshold, then a new one.
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000L;
        // 2 × 3600 × 1000 = 7,200,000 ms back. The test takes two hours to be past the interval,
        // so the checks below depend only on status and level.
        HomeActivityFixtures.prefs().edit().putLong(GOUtils.getBatteryLastAlertDate(), twoHoursAgo).commit();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 15);
        controller.pause().resume();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 21);
        controller.pause().resume();
        // Neither charging at 15 % nor discharging at 21 % brought an alert, so 21 % is above the
        // threshold.
        assertEquals(1, alerts());
        battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 20);
        controller.pause().resume();
        // NOT_CHARGING counts as not charging, and 20 % is low enough, so a second alert follows.
        assertEquals(2, alerts());
        // The new alert stored its own time, which is later than the date written above.
        assertTrue(HomeActivityFixtures.prefs().getLong(GOUtils.getBatteryLastAlertDate(), -1) > twoHoursAgo);
    }
}
