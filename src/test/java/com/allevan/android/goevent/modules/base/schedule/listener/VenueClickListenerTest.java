/*
 * Checks where the venue page's Locate button leads. The click starts the one-fragment host on the
 * map fragment. Its arguments either name a map and the venue to focus, or carry the venue's own
 * coordinates. Before each test a map file is written that places venue 2 on map 7 and leaves
 * venue 1 on no map.
 */
package com.allevan.android.goevent.modules.base.schedule.listener;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** "Locate" opens the map on the venue's map when it has one, else on its coordinates. */
@RunWith(AppTestRunner.class)
public class VenueClickListenerTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        ScheduleFixtures.texts("51540", "Locate");
        // Without this entry venue 2 has no Locate button at all, as VenueDetailFragmentTest finds
        // with this same setup minus the map file.
        ScheduleFixtures.writeData("maps/maps.json", "{\"maps\": [{\"id\": 7, \"name\": \"Site\", \"sort_order\": 1, "
                + "\"venues\": [{\"venue_id\": 2, \"latitude\": 47.0, \"longitude\": 3.8}]}]}");
    }

    /**
     * Opens the venue page, taps Locate, checks that the started screen is the map fragment and
     * returns its arguments; a page without Locate makes find return null, so the click throws.
     */
    private static Bundle locate(int venueId) {
        View page = ScheduleFixtures.openDetail(VenueDetailFragment.class, venueId);
        ScheduleFixtures.find(page, "Locate").performClick();
        Intent intent = ScheduleFixtures.nextStarted(page);
        assertEquals(GoogleMapFragment.class.getName(), intent.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        return intent.getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS);
    }

    @Test
    public void locatesOnTheVenueMapOrOnItsCoordinates() {
        Bundle onMap = locate(2);
        assertEquals(7, onMap.getInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID"));
        assertEquals(2, onMap.getInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID"));

        // Venue 1 is on no map, so the arguments carry its coordinates instead of a map id; 47.01
        // and 3.85 differ from the map file's values, so they come from the venue itself.
        GOMarker.VenueInfos infos = (GOMarker.VenueInfos) locate(1).getSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS");
        assertEquals(47.01, infos.getLatitude(), 1e-9);
        assertEquals(3.85, infos.getLongitude(), 1e-9);
        assertEquals(1, infos.getVenueId());
    }
}
