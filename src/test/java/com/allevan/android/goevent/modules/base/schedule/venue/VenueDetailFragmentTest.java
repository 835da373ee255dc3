/*
 * Renders a venue's detail page from the festival fixture and reads its texts in order. The texts
 * are the venue title, then the Locate button if there is one, then each show's title followed by
 * its day and hour, earliest first.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** A venue's page: its shows, and a locate button only when the venue can be located. */
@RunWith(AppTestRunner.class)
public class VenueDetailFragmentTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        ScheduleFixtures.texts("51540", "Locate");
    }

    @Test
    public void showsTheVenueShowsAndItsLocateButton() {
        View page = ScheduleFixtures.openDetail(VenueDetailFragment.class, 1);
        assertEquals(Arrays.asList("Main Stage", "Locate", "The Zebras", "Ven. 13 sept. 21:00", "Opening Party", "Sam. 14 sept. 16:00"),
                ScheduleFixtures.texts(page));
    }

    @Test
    public void venueAtZeroZeroHasNoLocateButton() {
        // The setup matches VenueClickListenerTest except that no map file is written, so nothing
        // places venue 2 and its page has no Locate; find returns null rather than throwing.
        View page = ScheduleFixtures.openDetail(VenueDetailFragment.class, 2);
        assertEquals(Arrays.asList("Tent", "Alma", "Ven. 13 sept. 19:00", "The Zebras", "Sam. 14 sept. 18:00"), ScheduleFixtures.texts(page));
        assertNull(ScheduleFixtures.find(page, "Locate"));
    }
}
