/*
 * Checks that tapping the star of a list cell toggles an artist as favourite. It keeps four things
 * in step: the stored preference, the favourite manager, the store's favourites state and the
 * reminder alarms. A first tap stars the artist and schedules one alarm per coming show. A second
 * tap undoes all of it.
 */
package com.allevan.android.goevent.goframework.widget;

import static com.allevan.android.goevent.testutil.FavoritesFixtures.HOUR;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.alarms;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.shows;
import static com.allevan.android.goevent.testutil.FavoritesFixtures.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.store.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The star of a list row puts an artist in "my agenda" and takes it out again. */
@RunWith(AppTestRunner.class)
public class GOListViewCellFavoriteTest {

    @Test
    public void starTogglesTheArtistAndTheRemindersOfItsShows() {
        Application app = RuntimeEnvironment.getApplication();
        long now = now();
        // Artist 7 plays in 2 h and tomorrow, and played an hour ago; artist 8 is not starred.
        shows(app, 2, 7, "Mira Sol", 70, now + 2 * HOUR, now + 26 * HOUR, now - HOUR);
        // A second artist with a coming show that is never starred, so its show 80 must get no
        // alarm.
        shows(app, 2, 8, "Kora Lumen", 80, now + 3 * HOUR);
        GOListViewCellFavorite cell = new GOListViewCellFavorite(app);
        // The cell takes the name, then artist id 7, then 2.
        cell.setObjectInfo("Mira Sol", 7, 2);
        SharedPreferences stored = app.getSharedPreferences(GOUtils.getFavoriteKey(), Context.MODE_PRIVATE);

        // The tap goes through the button's click listener, as a user's tap would.
        cell.mFavoriteButtonView.performClick();

        // Stars are stored as text under "artists"; one starred artist gives "7".
        assertEquals("7", stored.getString("artists", null));
        assertTrue(GOFavoriteManager.from(app).isFavoriteArtist(7));
        // The store state holds the same id as a set.
        assertEquals(Collections.singleton(7), StoreManager.Companion.from(app).getStore().getState().getFavoritesState().getFavoriteArtists());
        // One reminder per coming show, at its start (no delay is configured).
        assertEquals(Arrays.asList("shows/70 in 120 min", "shows/71 in 1560 min"), alarms(app, now));

        // A second tap on the same button removes the star.
        cell.mFavoriteButtonView.performClick();

        // Unstarring leaves an empty string under the key rather than removing it.
        assertEquals("", stored.getString("artists", null));
        assertFalse(GOFavoriteManager.from(app).isFavoriteArtist(7));
        assertTrue(StoreManager.Companion.from(app).getStore().getState().getFavoritesState().getFavoriteArtists().isEmpty());
        // No alarm is left for any of the unstarred artist's shows.
        assertEquals(Collections.emptyList(), alarms(app, now));
    }
}
