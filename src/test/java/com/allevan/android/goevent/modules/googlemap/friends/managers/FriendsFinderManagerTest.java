/*
 * Runs the friends finder of one phone against the local back end, where a second user is driven
 * by direct HTTP posts. Switching sharing on starts a friends-list request. A burst of fine fixes
 * leads to a post-location request, and switching off leads to a delete. runService runs each
 * started FriendsFinderService intent synchronously, in order. Every effect is then checked from
 * the friend's side, through the back end's friends list.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import static com.allevan.android.goevent.testutil.AppDataFixtures.friendsFinderPhone;
import static com.allevan.android.goevent.testutil.AppDataFixtures.friendsFinderToday;
import static com.allevan.android.goevent.testutil.AudioOnboardingFixtures.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;
import com.allevan.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** With every prerequisite met, the fan's position is shared with friends on the local back end. */
@RunWith(AppTestRunner.class)
public class FriendsFinderManagerTest {

    /**
     * Sets the server address once for the class, before any request is built.
     */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        System.setProperty("goevent.server", BackendServer.start(new File("stubs/backend/data")));
    }

    /** A call of another phone of the back end's users (Facebook ids of stubs/backend/data/facebook.json). */
    private static String call(String url, String facebookId, FormBody.Builder form) throws IOException {
        // Adds the back end's auth fields to the given builder, which is changed in place; the
        // token is JSON naming the Facebook user the request acts as.
        form.add("auth_type", "facebook-mobile").add("auth_token", "{\"facebook_id\": \"" + facebookId + "\"}");
        // try-with-resources closes the response; any non-success status fails the test, with the
        // URL as the message.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            assertTrue(url, response.isSuccessful());
            return response.body().string();
        }
    }

    private static String friendsOf(String facebookId) throws IOException {
        // Lists friends as user facebookId sees them, so friendsOf("10002") shows what user 10002
        // sees of this phone's user.
        return call(String.format(Locale.US, GOWebServiceUtils.FF_FRIENDS_LIST, facebookId), facebookId, new FormBody.Builder());
    }

    private static Location fix(double latitude, double longitude, float accuracy, long time) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    /** Runs the next FriendsFinderService request of the app and checks its type. */
    private static Intent runService(Application app, int type) {
        // Takes the next service start the app made, so requests must be run in the order they
        // were started; handleIntent runs the service body on this thread, and the idle then runs
        // its main-thread callbacks.
        Intent intent = startedService(app, FriendsFinderService.class);
        assertEquals(type, intent.getIntExtra(FriendsFinderService.EXTRA_REQUEST_TYPE, -1));
        Robolectric.buildIntentService(FriendsFinderService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    @Test
    public void sharesTheBestFixInsideTheGroundsAndDeletesItWhenSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The friends finder map and dates; Louis, a friend of Camille, shares his position.
        friendsFinderToday(app);
        // User 10002 logs in and then posts the position that this phone's friend list is expected
        // to show.
        call(GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE, "10002", new FormBody.Builder());
        call(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, "10002"), "10002",
                new FormBody.Builder().add("latitude", "47.0126").add("longitude", "3.8439"));

        // Camille's phone, not logged in to the account yet.
        FriendsFinderManager friendsFinder = friendsFinderPhone(app);

        // Switching on starts a friends-list request, which is run on the next line.
        friendsFinder.setPositionSharing(true);
        runService(app, FriendsFinderService.REQUEST_FRIENDS_LIST);
        List<Friend> shown = friendsFinder.getFriends();
        assertEquals(1, shown.size());
        assertEquals("Louis Bernard", shown.get(0).getName());
        assertEquals(47.0126, shown.get(0).getPosition().latitude, 1e-9);

        // A burst of five fixes in the grounds: the most accurate one is posted.
        FriendsFinderManager.FineLocationListener fine = friendsFinder.new FineLocationListener();
        long now = System.currentTimeMillis();
        fine.onLocationChanged(fix(47.0075, 3.8350, 30f, now));
        // Traced: the accuracies are 30, 8, 20, 8 and 50 m; the two 8 m fixes tie, and the one
        // posted is the fix stamped now+1000, not the one stamped before the burst began.
        fine.onLocationChanged(fix(47.0116, 3.8422, 8f, now + 1000));
        fine.onLocationChanged(fix(47.0125, 3.8450, 20f, now + 2000));
        fine.onLocationChanged(fix(47.0135, 3.8460, 8f, now - 1000));
        fine.onLocationChanged(fix(47.0145, 3.8470, 50f, now + 3000));
        Intent post = runService(app, FriendsFinderService.REQUEST_POST_LOCATION);
        assertEquals(47.0116, post.getDoubleExtra(FriendsFinderService.EXTRA_LATITUDE, 0), 1e-9);
        // The posted latitude reached the back end, since user 10002's friend list now carries it.
        assertTrue(friendsOf("10002").contains("\"latitude\":47.0116"));

        friendsFinder.setPositionSharing(false);
        runService(app, FriendsFinderService.REQUEST_DELETE_LOCATION);
        // After the delete, user 10002's list carries no latitude at all.
        assertFalse(friendsOf("10002").contains("latitude"));
    }
}
