/*
 * Starts ShowsDailyListFragment in a GOOneFragmentActivity over the two-day festival that
 * ScheduleFixtures inserts before each test, and reads the list's rows as flat text. One test
 * changes the day through the date bar, and the other changes the sort from hour to venue, which
 * adds a venue header row before each group.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** The shows of one day, picked in the date bar, sorted by hour or by venue. */
@RunWith(AppTestRunner.class)
public class ShowsDailyListFragmentTest {

    /**
     * Runs before each test, so every test starts from the same two-day festival.
     */
    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
    }

    @Test
    public void showsTheDayPickedInTheDateBar() {
        GOOneFragmentActivity activity = ScheduleFixtures.start(ShowsDailyListFragment.class, null);
        RecyclerView dates = (RecyclerView) activity.findViewById(R.id.dates_recyclerview);
        ListView list = (ListView) activity.findViewById(R.id.schedule_list);

        // Two festival days; the one closest to now (the last) opens, its shows with hour and venue.
        assertEquals(2, dates.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Opening Party", "16:00", "Main Stage", "The Zebras", "18:00", "Tent"),
                ScheduleFixtures.rows(list));

        // The picked cell redraws at once, so its selection bar shows.
        shadowOf(dates.getChildAt(0)).clearWasInvalidated();
        // Cell 0 is the first day, the one that was not open; the tap must invalidate the cell at
        // once.
        dates.getChildAt(0).performClick();
        assertTrue(shadowOf(dates.getChildAt(0)).wasInvalidated());
        // Lets pending work finish so the list holds the picked day before it is read.
        ScheduleFixtures.settle();
        assertEquals(Arrays.asList("Alma", "19:00", "Tent", "The Zebras", "21:00", "Main Stage"),
                ScheduleFixtures.rows(list));
    }

    @Test
    public void venueSortGroupsTheDayByVenue() {
        // Config and texts are set before start, so the sort control built at start can be
        // searched for its "Venue" label below.
        ScheduleFixtures.config("schedule_shows_on_more_than_one_venue", "1");
        ScheduleFixtures.texts("50900", "Hour", "50901", "Venue");
        GOOneFragmentActivity activity = ScheduleFixtures.start(ShowsDailyListFragment.class, null);
        ListView list = (ListView) activity.findViewById(R.id.schedule_list);

        ScheduleFixtures.find(activity.findViewById(R.id.schedule_sort_order), "Venue").performClick();
        ScheduleFixtures.settle();
        // Each venue gets a header row with its name, then its shows, and each show still lists
        // its own venue.
        assertEquals(Arrays.asList("Main Stage", "Opening Party", "16:00", "Main Stage", "Tent", "The Zebras", "18:00", "Tent"),
                ScheduleFixtures.rows(list));
    }
}
