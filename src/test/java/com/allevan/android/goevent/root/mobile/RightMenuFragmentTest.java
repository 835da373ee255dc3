/*
 * Stores an artist favourites string that carries SQL text after the ids, opens the favourites
 * segment of the right menu and reads the list rows. Alma must appear while Mira and The Zebras
 * must not; if the string were pasted into the query, its OR clause would match every artist.
 */
package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The favourites of the right menu are looked up by their ids, given to SQLite as values. */
@RunWith(AppTestRunner.class)
public class RightMenuFragmentTest {

    @Test
    public void favouriteIdsAreValuesNotSql() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        // The value mixes ids with the text ") OR (1=1". Given to SQLite as bound values, it
        // cannot widen the lookup.
        RuntimeEnvironment.getApplication().getSharedPreferences(GOUtils.getFavoriteKey(), Context.MODE_PRIVATE).edit()
                .putString(GOFavoriteManager.ARTISTS_FAVORITES, "2,9) OR (1=1").commit();

        Activity activity = ScheduleFixtures.start(RightMenuFragment.class, null);
        // The segment is found by its displayed text, so the label in the resources must match
        // what the menu shows.
        ScheduleFixtures.find(activity.getWindow().getDecorView(), activity.getString(R.string.right_menu_segment_favorites)).performClick();
        ScheduleFixtures.settle();

        List<String> rows = ScheduleFixtures.rows((ListView) activity.findViewById(R.id.right_menu_list));
        // The rows go into the failure message so a failing run shows what the list held.
        assertTrue(rows.toString(), rows.contains("Alma"));
        assertFalse(rows.toString(), rows.contains("Mira") || rows.contains("The Zebras"));
    }
}
