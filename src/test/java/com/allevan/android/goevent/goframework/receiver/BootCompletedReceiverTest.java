/*
 * Checks that the reminder alarms of starred artists are rebuilt when the device boots. A starred
 * artist with two coming shows is set up and the alarms are wiped. The receiver is then sent a
 * non-boot action and then the boot action. Only the boot action must bring back the exact same
 * reminder list.
 */
package com.allevan.android.goevent.goframework.receiver;

import static com.allevan.android.goevent.testutil.FavoritesFixtures.HOUR;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.alarms;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.dropAlarms;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.shows;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.now;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** After a reboot, the reminders of the starred artists are set again. */
@RunWith(AppTestRunner.class)
public class BootCompletedReceiverTest {

    @Test
    public void bootSetsTheRemindersAgain() {
        Application app = RuntimeEnvironment.getApplication();
        long now = now();
        shows(app, 2, 7, "Mira Sol", 70, now + 2 * HOUR, now + 26 * HOUR);
        // commit, so the star is stored and its reminders are scheduled before the alarms are read
        // just below.
        GOFavoriteManager.from(app).edit().addBaseObject("Mira Sol", 2, 7).commit();
        // Shows 2 h and 26 h ahead of now give reminders in 120 and 1560 minutes.
        List<String> reminders = Arrays.asList("shows/70 in 120 min", "shows/71 in 1560 min");
        assertEquals(reminders, alarms(app, now));

        // Another broadcast sent to the receiver leaves the alarms as they are.
        dropAlarms(app);
        // The explicit component makes this intent reach only BootCompletedReceiver, so the empty
        // result below shows that it ignores actions other than boot.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setComponent(new ComponentName(app, BootCompletedReceiver.class)));
        // Broadcasts are delivered on the main looper, so it must run before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), alarms(app, now));

        // This intent has no component, so the boot action alone has to route it to the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reminders, alarms(app, now));
    }
}
