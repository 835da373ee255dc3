/*
 * Checks an event's detail page against the festival fixture plus one extra, earlier show of event
 * 1 in which artist 2 performs again. The expected texts show the shows sorted by date and each
 * performer listed once even though Alma now appears in two shows. Tapping a performer starts an
 * activity whose extras name ArtistDetailFragment and carry the artist id, and an unknown id
 * leaves only the share label.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** An event's page: title, its shows by date, its performers once each. */
@RunWith(AppTestRunner.class)
public class EventDetailFragmentTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        // A second, earlier show of event 1, where Alma plays again.
        AppDataFixtures.sql(RuntimeEnvironment.getApplication(), "INSERT INTO Shows (_id, object_id, object_type, venue_id, ref_date, date_start, time_start) "
                        + "VALUES (5, 1, 0, 2, '2019-09-13', '2019-09-13', '12:00:00')",
                "INSERT INTO Performances (_id, show_id, artist_id) VALUES (3, 5, 2)");
    }

    @Test
    public void showsTheEventWithItsShowsAndPerformers() {
        View page = ScheduleFixtures.openDetail(EventDetailFragment.class, 1);

        assertEquals(Arrays.asList("Opening Party", "Party", "Ven. 13 sept.", "12:00", "Tent", "Sam. 14 sept.", "16:00", "Main Stage",
                "Localiser", "First night", "Intervenants", "Alma", "Mira", "Partager"), ScheduleFixtures.texts(page));

        // Mira has id 3 in the fixture, the value read from the extras below.
        ScheduleFixtures.tapRow(page, "Mira");
        Intent artist = ScheduleFixtures.nextStarted(page);
        assertEquals(ArtistDetailFragment.class.getName(), artist.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        assertEquals(3, artist.getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }

    @Test
    public void unknownEventShowsNothing() {
        // Id -1 matches no row; the page still builds without an exception and keeps only its
        // share label.
        assertEquals(Collections.singletonList("Partager"), ScheduleFixtures.texts(ScheduleFixtures.openDetail(EventDetailFragment.class, -1)));
    }
}
