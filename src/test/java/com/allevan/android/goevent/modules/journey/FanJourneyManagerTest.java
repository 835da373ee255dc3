/*
 * Checks that FanJourneyManager's geofence receiver turns a dwell at a venue into attended shows
 * saved by FanJourneyPersistence. transition() builds the broadcast by hand: a real Geofence is
 * parcelled to bytes and placed in the geofence list extra next to the transition type. The test
 * seeds venues, artists and shows timed around the current moment, marks one show removed, then
 * sends enter, exit and dwell transitions and inspects the attended set.
 */
package com.allevan.android.goevent.modules.journey;

import static com.allevan.android.goevent.testutil.AppDataFixtures.show;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.allevan.android.goevent.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/** Geofence transitions of a venue mark the shows the fan attended there. */
@RunWith(AppTestRunner.class)
public class FanJourneyManagerTest {

    /**
     * One minute in milliseconds, used to place show start and end times relative to now.
     */
    private static final long MINUTE = 60000L;

    /** The broadcast Play services sends to the geofence PendingIntent. */
    private static Intent transition(String venueId, int transition) {
        // The request id carries the venue id, which is how the receiver knows which venue the
        // transition is for; the region itself only has to be valid for build().
        Parcelable geofence = (Parcelable) new Geofence.Builder().setRequestId(venueId)
                .setCircularRegion(47.0133, 3.8456, 100f)
                .setTransitionTypes(transition).setLoiteringDelay(1)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        Parcel parcel = Parcel.obtain();
        // Flattening the Geofence with writeToParcel and marshall turns it into the byte array
        // form that the list extra holds. The parcel is recycled once its bytes have been copied
        // out.
        geofence.writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        // The byte array list goes in as a Serializable ArrayList, one entry per geofence.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    @Test
    public void dwellingAtAVenueMarksItsCurrentShowsAttended() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Shows 5 and 7 run from an hour ago to an hour ahead, 8 from half an hour ago to half an
        // hour ahead, and 6 starts a day later. After the dwell at venue 1, only 5 must be
        // attended.
        sql(app, "INSERT INTO Venues (_id, title, gps_latitude, gps_longitude) VALUES (1, 'Grande scène', 47.0133, 3.8456), (2, 'Agora', 47.0105, 3.8481)",
                "INSERT INTO Artists (_id, title) VALUES (1, 'A'), (2, 'B')",
                show(5, 1, 1, new Date(now - 60 * MINUTE), new Date(now + 60 * MINUTE)),
                show(6, 2, 1, new Date(now + 24 * 60 * MINUTE), new Date(now + 25 * 60 * MINUTE)),
                show(7, 2, 2, new Date(now - 60 * MINUTE), new Date(now + 60 * MINUTE)),
                show(8, 2, 1, new Date(now - 30 * MINUTE), new Date(now + 30 * MINUTE)));
        FanJourneyPersistence persistence = new FanJourneyPersistence(app);
        // The fan removed show 8 from the journey (the settings can reset this list).
        persistence.saveShowsRemoved(new HashSet<>(Collections.singletonList("8")));

        FanJourneyManager.GeofenceTransitionReceiver receiver = new FanJourneyManager.GeofenceTransitionReceiver();
        // Entering then leaving at once is no stay: nothing is attended.
        receiver.onReceive(app, transition("1", Geofence.GEOFENCE_TRANSITION_ENTER));
        receiver.onReceive(app, transition("1", Geofence.GEOFENCE_TRANSITION_EXIT));
        // Enter followed by exit adds nothing to the attended set.
        assertTrue(persistence.fetchAttendedShows().isEmpty());
        // isEmpty is false even though no show is attended, so it does not look only at the
        // attended set.
        assertFalse(persistence.isEmpty());

        // Staying the loitering delay (5 minutes by default) at venue 1: only its show on now.
        receiver.onReceive(app, transition("1", Geofence.GEOFENCE_TRANSITION_DWELL));
        assertEquals(Collections.singleton(5), persistence.fetchAttendedShows());

        // addAttendedShow returns true only when the id is new. Show 5 is already stored by the
        // dwell, so false; 9 is new, so true, then false on the repeat. Show 9 is not in the
        // database, and it is still accepted.
        assertFalse(persistence.addAttendedShow(5));
        assertTrue(persistence.addAttendedShow(9));
        assertFalse(persistence.addAttendedShow(9));
        assertEquals(new HashSet<>(java.util.Arrays.asList(5, 9)), persistence.fetchAttendedShows());
    }
}
