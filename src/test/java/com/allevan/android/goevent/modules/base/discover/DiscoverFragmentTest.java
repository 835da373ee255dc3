/*
 * Builds DiscoverFragment and VenueDiscoverFragment over the ScheduleFixtures festival data and
 * reads back the titles in their grid. Before each test the fixtures are prepared and the sort
 * mode is set to alphabetical. The second test replaces the Shows table with three shows timed
 * relative to now and turns on the during-festival mode, to check that cells are ordered as ended,
 * on air and to come.
 */
package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;
import java.util.Locale;

/** The Discover grid, outside the festival (discoverable objects) and during it (shows on air). */
@RunWith(AppTestRunner.class)
public class DiscoverFragmentTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.config("discover_sort_mode", "alphabetical");
    }

    /**
     * The grid is taken as the first child of content_frame, so this cast depends on the
     * fragment's view hierarchy keeping the RecyclerView there.
     */
    private static RecyclerView grid(GOOneFragmentActivity activity) {
        return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    @Test
    public void afterTheFestivalShowsTheDiscoverableObjects() {
        ScheduleFixtures.insertFestival();
        RecyclerView grid = grid(ScheduleFixtures.start(DiscoverFragment.class, null));

        // The festival header, then the discoverable artists and events (not Mira nor Brunch).
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alma", "Opening Party", "The Zebras"), ScheduleFixtures.texts(grid));

        RecyclerView venues = grid(ScheduleFixtures.start(VenueDiscoverFragment.class, null));
        assertEquals(Arrays.asList("Main Stage"), ScheduleFixtures.texts(venues));
    }

    /**
     * Returns the day and time strings for now plus the given minutes. The long parameter keeps
     * the product in long arithmetic, so -60 gives a time 3600000 ms in the past.
     */
    private static String[] at(long offsetMinutes) {
        Date date = new Date(System.currentTimeMillis() + offsetMinutes * 60000);
        return new String[]{AppDataFixtures.day(date), AppDataFixtures.time(date)};
    }

    /**
     * Builds one VALUES tuple in the column order of the INSERT below. venue_id is always 1,
     * ref_date is today, and the start and end come from the minute offsets.
     */
    private static String show(int id, int objectId, int type, long startMinutes, long endMinutes) {
        String[] start = at(startMinutes);
        String[] end = at(endMinutes);
        // Locale.US keeps the %d digits ASCII whatever the default locale is, so the SQL stays
        // valid.
        return String.format(Locale.US, "(%d, %d, %d, 1, '%s', '%s', '%s', '%s', '%s')",
                id, objectId, type, at(0)[0], start[0], start[1], end[0], end[1]);
    }

    @Test
    public void duringTheFestivalShowsAreOrderedByOnAir() {
        ScheduleFixtures.insertFestival();
        // Deleting first leaves only these three shows. Show 3 ran from -180 to -120 minutes and
        // has ended, show 2 runs from -60 to +60 and is on air, and show 1 runs from +120 to +180
        // and is to come.
        AppDataFixtures.sql(RuntimeEnvironment.getApplication(), "DELETE FROM Shows",
                "INSERT INTO Shows (_id, object_id, object_type, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES "
                        + show(1, 1, 0, 120, 180) + ", " + show(2, 1, 2, -60, 60) + ", " + show(3, 2, 2, -180, -120));
        ScheduleFixtures.config("discover_during_mode", "1");
        RecyclerView grid = grid(ScheduleFixtures.start(DiscoverFragment.class, null));

        // Ended, then on air (with its tag), then to come; a day header on top.
        List<String> cells = new ArrayList<>();
        // Only laid-out children are visited, and those without a cell title, such as the day
        // header, are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.discover_cell_title);
            if (title != null) {
                // A cell counts as on air only if its overlay is VISIBLE, so an invisible or gone
                // overlay both read as off.
                boolean onAir = grid.getChildAt(i).findViewById(R.id.discover_cell_onair_overlay).getVisibility() == View.VISIBLE;
                cells.add(title.getText() + (onAir ? " (on air)" : ""));
            }
        }
        assertEquals(Arrays.asList("Alma", "The Zebras (on air)", "Opening Party"), cells);
        assertEquals(5, grid.getAdapter().getItemCount());
    }
}
