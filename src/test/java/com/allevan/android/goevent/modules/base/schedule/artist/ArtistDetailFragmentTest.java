/*
 * Opens the detail page of artist 2 over the festival fixture and checks all its visible texts in
 * order, then taps the star. The star's content description swaps from Add to Remove, and the
 * favourites preferences file stores the artist id under the key artists.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** An artist's page: country and style, its own shows, the events it plays in, its star. */
@RunWith(AppTestRunner.class)
public class ArtistDetailFragmentTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        // Texts for the star's content description in its two states.
        ScheduleFixtures.texts("51800", "Add", "51801", "Remove");
    }

    @Test
    public void showsTheArtistAndStarsIt() {
        // Id 2 is the fixture's Alma; the expected list is every visible text in layout order.
        View page = ScheduleFixtures.openDetail(ArtistDetailFragment.class, 2);
        // Subtitle, style, country; its show; its description; the event it plays in.
        assertEquals(Arrays.asList("Alma", "Pop", "Pop", "Mali", "Ven. 13 sept.", "19:00", "Tent", "Pop singer",
                "Concerts", "Opening Party", "Sam. 14 sept. 16:00", "Main Stage", "Partager"), ScheduleFixtures.texts(page));

        // Found by content description, not by text, since the star shows no label.
        ScheduleFixtures.described(page, "Add").performClick();
        ScheduleFixtures.settle();
        assertNotNull(ScheduleFixtures.described(page, "Remove"));
        String artists = RuntimeEnvironment.getApplication().getSharedPreferences(GOUtils.getFavoriteKey(), Context.MODE_PRIVATE)
                .getString("artists", "");
        // Only artist 2 is starred, so the stored value is just its id.
        assertEquals("2", artists);
    }
}
