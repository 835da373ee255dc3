/*
 * Checks the events list in alphabetical and custom order. setUp adds a third event, titled with a
 * leading The and given sort_order 3, to the two fixture events. By default rows sit under letter
 * headers, with The Arches filed under A, each event row showing title then subtitle, and tapping
 * a row starts its detail page with the event id. With the sort-order config on and Ours tapped,
 * rows follow sort_order with no headers.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The events, by title under letter headers (a leading "The " ignored), or by sort order. */
@RunWith(AppTestRunner.class)
public class EventsListFragmentTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        // The leading article and the highest sort_order let this one event check both orderings:
        // first by title, last by sort order.
        AppDataFixtures.sql(RuntimeEnvironment.getApplication(), "INSERT INTO Events (_id, title, subtitle, sort_order) VALUES (3, 'The Arches', 'Walk', 3)");
    }

    @Test
    public void listsEventsByTitleAndOpensTheTappedOne() {
        GOOneFragmentActivity activity = ScheduleFixtures.start(EventsListFragment.class, null);
        ListView list = (ListView) activity.findViewById(R.id.schedule_list);

        // The Arches comes before Brunch under an A header, so the article is ignored both when
        // sorting and when choosing the header letter.
        assertEquals(Arrays.asList("A", "The Arches", "Walk", "B", "Brunch", "Food", "O", "Opening Party", "Party"),
                ScheduleFixtures.rows(list));

        // Row 0 is the search row: row 2 is the second event.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailFragment.class.getName(), detail.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        assertEquals(2, detail.getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }

    @Test
    public void customSortFollowsSortOrder() {
        // Enables the sort option; its two labels come from the texts below.
        ScheduleFixtures.config("schedule_event_with_sort_orders", "1");
        ScheduleFixtures.texts("50903", "A-Z", "50904", "Ours");
        GOOneFragmentActivity activity = ScheduleFixtures.start(EventsListFragment.class, null);
        ListView list = (ListView) activity.findViewById(R.id.schedule_list);

        // Ours is found by its text inside the sort control and clicked as a user would.
        ScheduleFixtures.find(activity.findViewById(R.id.schedule_sort_order), "Ours").performClick();
        ScheduleFixtures.settle();
        // No letter headers in this order; The Arches has the highest sort_order, 3, and comes
        // last.
        assertEquals(Arrays.asList("Brunch", "Food", "Opening Party", "Party", "The Arches", "Walk"), ScheduleFixtures.rows(list));
    }
}
