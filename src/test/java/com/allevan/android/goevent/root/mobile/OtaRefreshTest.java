/*
 * Sends the end-of-OTA local broadcast to a running home activity and checks what each OTA type
 * refreshes. First the daily shows list must reload after its database row changes and a type 1
 * broadcast arrives. Then a counting screen takes its place: type 5 must leave the screen and the
 * left drawer fragment alone, while type 1 must call refreshAfterOTA and put in a new left drawer
 * fragment. The same Intent is reused throughout, and each putExtra overwrites the type.
 */
package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.testutil.HomeActivityFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The end of an over-the-air update refreshes the screens and the drawers of the home activity. */
@RunWith(AppTestRunner.class)
public class OtaRefreshTest {

    /** A screen that counts the refreshes it is asked for. */
    public static class ScreenFragment extends GOFragment {
        /**
         * Raised only by refreshAfterOTA and starts at 0 for each new instance.
         */
        int refreshes;

        @Override
        public String getMetricsViewName() {
            return NO_ANALYTICS;
        }

        @Override
        public void refreshAfterOTA() {
            refreshes++;
        }
    }

    @BeforeClass
    public static void startBackEnd() throws Exception {
        HomeActivityFixtures.startBackEnd();
    }

    @Test
    public void dataUpdateRefreshesTheScreenAndDrawers() {
        HomeActivityFixtures.firstUpdate();
        HomeActivityFixtures.finishOnboarding();
        MainMobileActivity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        LocalBroadcastManager ota = LocalBroadcastManager.getInstance(home);
        Intent done = new Intent("com.allevan.android.goevent.gcframework.action.OTA");

        // Today's first screen, the daily shows, loads again: a title the new data changed.
        ScheduleFixtures.settle();
        ListView daily = (ListView) home.findViewById(R.id.schedule_list);
        assertEquals("Atelier sérigraphie", ScheduleFixtures.rows(daily).get(0));
        // Changes the title directly in the database, so only a reload brought by the broadcast
        // can show it.
        GOSQLiteProvider.getInstance(home).getDatabase().execSQL("UPDATE Events SET title = ? WHERE _id = 2", new Object[]{"Atelier gravure"});
        // LocalBroadcastManager.sendBroadcast only queues the intent; settle lets the receivers
        // and the list reload run.
        ota.sendBroadcast(done.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", 1));
        ScheduleFixtures.settle();
        assertEquals("Atelier gravure", ScheduleFixtures.rows(daily).get(0));

        // The returned fragment is the one now in place, cast so its counter can be read.
        ScreenFragment screen = (ScreenFragment) home.replaceFragment(ScreenFragment.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = home.getSupportFragmentManager();
        // Kept to compare by identity: a type 5 broadcast must keep this drawer fragment and a
        // type 1 broadcast must replace it.
        Fragment leftMenu = fragments.findFragmentById(R.id.left_drawer);

        ota.sendBroadcast(done.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", 5));
        shadowOf(Looper.getMainLooper()).idle();
        // Type 5 brought no refresh, so the counter is still 0.
        assertEquals(0, screen.refreshes);
        assertSame(leftMenu, fragments.findFragmentById(R.id.left_drawer));

        ota.sendBroadcast(done.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.refreshes);
        assertNotSame(leftMenu, fragments.findFragmentById(R.id.left_drawer));
    }
}
