/*
 * Runs the favourites sync against a local BackendServer, started once for the class over the stub
 * data, whose address is passed through the goevent.server system property. The test turns on
 * feature_fav_sync and switches Facebook users with facebookUser and disconnect. Each time, sync()
 * lets GOAccountManager.update start FavoritesSyncService and then runs it to completion. The
 * steps must stay in this order because each one relies on the server state the previous one left:
 * Louis uploads a favourite, Camille sees it as friend data, and Louis gets it back.
 */
package com.allevan.android.goevent.modules.base.favorites;

import static com.allevan.android.goevent.testutil.FavoritesFixtures.facebookUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * The favourites go to the Facebook user's account on the local back end, come back on a
 * device that has none, and the friends' favourites reach the detail screens.
 */
@RunWith(AppTestRunner.class)
public class FavoritesSyncServiceTest {

    @BeforeClass
    public static void startBackEnd() throws IOException {
        // Set in @BeforeClass so the property is in place before any test code reads it.
        System.setProperty("goevent.server", BackendServer.start(new File("stubs/backend/data")));
    }

    @Test
    public void favoritesAndFriendsFavoritesAreSynced() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag row goes straight into the table, and the config manager is flushed right
        // after, before anything reads the flag.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO AppConfiguration VALUES ('feature_fav_sync', '1')");
        GOConfigManager.from(app).flush(app);
        GOFavoriteManager favorites = GOFavoriteManager.from(app);

        // Louis (Facebook id 10002) stars artist 7.
        facebookUser("10002");
        // Object type 2 with id 7 is what isFavoriteArtist(7) checks further down.
        favorites.edit().addBaseObject("Mira Sol", 2, 7).commit();
        // This run uploads Louis's favourite to his account on the back end.
        assertEquals(FavoritesSyncService.STATUS_FINISHED, sync(app));

        // Logged out: no sync.
        favorites.edit().removeBaseObject("Mira Sol", 2, 7).commit();
        // After the local favourite is removed and the user disconnected, update must start no
        // service at all.
        GOFacebook.from(app).disconnect(app);
        // Clearing first makes sure the null below is not hidden by an intent left over from the
        // previous sync.
        shadowOf(app).clearStartedServices();
        GOAccountManager.from(app).update();
        assertNull(shadowOf(app).getNextStartedService());

        // Camille (10001), his friend, has no favourite: she gets none of his, but sees him on artist 7.
        facebookUser("10001");
        assertEquals(FavoritesSyncService.STATUS_FINISHED, sync(app));
        // Louis's favourite reaches Camille only as friend data and never becomes her own.
        assertFalse(favorites.isFavoriteArtist(7));
        Set<Friend> friends = favorites.getObjectFavoritedByFriends(2, 7);
        assertEquals(1, friends.size());
        assertEquals("Louis Bernard", friends.iterator().next().getName());
        // For an object that no friend has starred the result is null, not an empty set.
        assertNull(favorites.getObjectFavoritedByFriends(2, 8));

        // Louis again, on this device without favourites: his account's favourite comes back.
        GOFacebook.from(app).disconnect(app);
        // Still no local favourite at this point, so a true result below can only come from the
        // back end.
        facebookUser("10002");
        assertEquals(FavoritesSyncService.STATUS_FINISHED, sync(app));
        assertTrue(favorites.isFavoriteArtist(7));
    }

    /** Lets GOAccountManager start the sync service, runs it and returns the status it ended with. */
    private static int sync(Application app) {
        // Started services are cleared so that the next one read is the one this update starts.
        shadowOf(app).clearStartedServices();
        GOAccountManager.from(app).update();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FavoritesSyncService.class.getName(), started.getComponent().getClassName());
        // A one-element array lets the anonymous receiver write the code. The method returns 0 if
        // the service never reports.
        int[] status = {0};
        // The null Handler makes the status arrive synchronously while handleIntent runs.
        started.putExtra(GCSyncService.EXTRA_STATUS_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                status[0] = resultCode;
            }
        });
        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(FavoritesSyncService.class, started).create().handleIntent();
        // Idling the main looper runs any work the service posted there before the status is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return status[0];
    }
}
