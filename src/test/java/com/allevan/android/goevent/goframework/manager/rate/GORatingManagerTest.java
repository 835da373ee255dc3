/*
 * Rates venue 1 through its detail page and follows the vote into the prefs, to the stub back end
 * and back to the page. The server is started once for the class and stopped after it. Setup seeds
 * the festival, switches object rating on with a minimum of 1, and supplies the page texts. The
 * back end call completes on its own schedule, so the test polls the rating manager before
 * reopening the page.
 */
package com.allevan.android.goevent.goframework.manager.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.testutil.ScheduleFixtures;
import com.allevan.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** A venue rated on its page is kept in the prefs, sent to the back end, and its average shown. */
@RunWith(AppTestRunner.class)
public class GORatingManagerTest {

    /**
     * Shared by the class: opened in BeforeClass and stopped in AfterClass. Its base URL reaches
     * the app through the goevent.server property.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackEnd() throws IOException {
        server = BackendServer.open(new File("stubs/backend/data"), 0);
        System.setProperty("goevent.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopBackEnd() {
        server.stop();
    }

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        ScheduleFixtures.config("object_rating_enabled", "1");
        ScheduleFixtures.config("object_rating_minimum", "1");
        // Texts looked up on the page by their values: the thanks message, the prompt, the button
        // label and the empty-state label.
        ScheduleFixtures.texts("51564", "Thanks", "51565", "Rate it", "51566", "Send", "51567", "No rating yet");
    }

    @Test
    public void ratingIsStoredSentAndAveraged() throws Exception {
        View page = ScheduleFixtures.openDetail(VenueDetailFragment.class, 1);
        // Before any vote the page shows the empty-state text and the rating prompt.
        assertTrue(ScheduleFixtures.texts(page).containsAll(Arrays.asList("No rating yet", "Rate it")));

        ((RatingBar) page.findViewById(R.id.rate_bar)).setRating(4);
        // Setting the bar picks the value; Send is found by its label and clicked to submit it.
        ScheduleFixtures.find(page, "Send").performClick();
        assertTrue(ScheduleFixtures.texts(page).contains("Thanks"));
        String stored = new SecureSharedPreferences("goevent", RuntimeEnvironment.getApplication()).getString(GOUtils.getRatingsKey(), "");
        // The ratings preference holds JSON text, and the check looks for a user_rating field of
        // 4.
        assertTrue(stored, stored.contains("\"user_rating\":4"));

        // The back end gets the vote and answers the average, which the venue page then shows.
        GORatingManager ratings = GORatingManager.from(RuntimeEnvironment.getApplication());
        // Polls every 50 ms, up to 100 times (about 5 s), until the rating is marked submitted and
        // reports one voter.
        for (int i = 0; i < 100 && !(ratings.getRating(4, 1).submitted && ratings.getRating(4, 1).getVoterCount() == 1); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, ratings.getRating(4, 1).getVoterCount());
        // A zero delta is enough because a single vote of 4 averages to exactly 4.
        assertEquals(4f, ratings.getRating(4, 1).getAverage(), 0f);
        // A fresh page is opened so it is built from the updated rating, with the stars row
        // visible and the voter count shown as "(1)".
        View again = ScheduleFixtures.openDetail(VenueDetailFragment.class, 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.five_stars_with_number).getVisibility());
        assertTrue(ScheduleFixtures.texts(again).contains("(1)"));
    }
}
