/*
 * Drives the schedule list's tag filter round trip under Robolectric. The list activity is
 * started, and the click on its filter bar is captured as a for-result request. That request's
 * intent is started by hand as the picker, a row is tapped, and the picker's result intent is
 * handed back to the list. The steps must run in this order because the picker exists only through
 * the recorded request. The seeded tags make the expected rows those that remain once Party is
 * applied.
 */
package com.allevan.android.goevent.goframework.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.base.schedule.event.EventsListFragment;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The tag bar of a list opens the picker; the tag tapped there comes back and filters the list. */
@RunWith(AppTestRunner.class)
public class GOFilterPickerFragmentTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        // Two visible tags with ids 10 and 11. EventsTags links event 1 to Party and event 2 to
        // Food, so picking Party should leave event 2 out.
        AppDataFixtures.sql(RuntimeEnvironment.getApplication(), "INSERT INTO Tags (_id, external_id, object_type, title, color, is_visible_list, is_visible_page) VALUES "
                        + "(10, 'party', 0, 'Party', '#AA0000', 1, 1), (11, 'food', 0, 'Food', '#00AA00', 1, 1)",
                "INSERT INTO EventsTags (object_id, tag_id) VALUES (1, 10), (2, 11)");
        // Text key 51300 gives the label shown when no tag is picked, and the same label heads the
        // picker's rows.
        ScheduleFixtures.texts("51300", "All tags");
    }

    @Test
    public void pickedTagFiltersTheList() {
        GOOneFragmentActivity list = ScheduleFixtures.start(EventsListFragment.class, null);
        TextView filterBar = (TextView) list.findViewById(R.id.schedule_filter_bar);
        assertEquals("All tags", filterBar.getText().toString());
        filterBar.performClick();
        // The click only records the request in the shadow and starts nothing, which is why the
        // picker is started from request.intent below.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();

        GOOneFragmentActivity picker = ScheduleFixtures.start(request.intent);
        // The picker's rows are taken as the first child of content_frame, so the cast depends on
        // the fragment putting its RecyclerView there.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) picker.findViewById(R.id.content_frame)).getChildAt(0);
        // "All" first (checked, as nothing is picked yet), then the tags by title.
        assertEquals(Arrays.asList("All tags", "Food", "Party"), ScheduleFixtures.texts(rows));
        // Index 2 of the compound drawables is the right-hand one, used as the check mark: "All
        // tags" has it and Party (row 2) does not.
        assertNotNull(((TextView) rows.getChildAt(0).findViewById(R.id.go_filter_picker_text)).getCompoundDrawables()[2]);
        assertNull(((TextView) rows.getChildAt(2).findViewById(R.id.go_filter_picker_text)).getCompoundDrawables()[2]);

        // Row 2 is Party, given the order asserted above: "All tags", Food, Party.
        rows.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The whole GOFilterList comes back as a Serializable extra under ARGS_FILTER_LIST, with
        // the tapped tag as its current item.
        GOFilterList picked = (GOFilterList) result.getSerializableExtra(GOFilterPickerFragment.ARGS_FILTER_LIST);
        assertEquals("Party", picked.getCurrentItem().getText());

        // Delivers the result as if the picker had finished, and settle lets the list reload
        // before the bar text and the rows are read.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, result);
        ScheduleFixtures.settle();
        assertEquals("Party", filterBar.getText().toString());
        assertEquals(Arrays.asList("O", "Opening Party", "Party"), ScheduleFixtures.rows((ListView) list.findViewById(R.id.schedule_list)));
    }
}
