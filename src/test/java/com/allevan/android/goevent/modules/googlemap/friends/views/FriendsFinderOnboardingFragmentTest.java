/*
 * Walks FriendsFinderOnboardingFragment, shown as a modal in a GOOneFragmentActivity, through
 * three rounds in one test: nothing allowed, location granted while its step shows, then location
 * and Facebook granted. The current step is the child fragment tagged "childFragment", and the
 * stage stored in preferences tracks progress: 2 on location, 3 on Facebook, 1 once the map has
 * replaced the onboarding. Each round clears the stored stage first, so the onboarding starts
 * again from the first missing step. The test ends by feeding position fixes, which checks that
 * saying yes to sharing leads to a position post through FriendsFinderService.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import static com.allevan.android.goevent.testutil.AppDataFixtures.designData;
import static com.allevan.android.goevent.testutil.AppDataFixtures.friendsFinderPhone;
import static com.allevan.android.goevent.testutil.AppDataFixtures.friendsFinderToday;
import static com.allevan.android.goevent.testutil.AudioOnboardingFixtures.startedService;
import static com.allevan.android.goevent.testutil.AppDataFixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderFacebookOnBoardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderLocationOnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderSharingActivationOnBoardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The friends finder onboarding walks its steps from what the phone already allows. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsFinderOnboardingFragmentTest {

    private static GOOneFragmentActivity open(Application app) {
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(app, FriendsFinderOnboardingFragment.class)).setup().get();
        // Runs the main looper's pending work, fragment transactions included, before the step is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment step(GOOneFragmentActivity activity) {
        Fragment onboarding = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Steps live in the onboarding fragment's child manager under this tag, not in the
        // activity's own manager.
        return onboarding.getChildFragmentManager().findFragmentByTag("childFragment");
    }

    private static void tap(Fragment step, int button) {
        step.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int stage(Application app) {
        // Reads the stage that the onboarding stores, or 0 when none has been written.
        return new SecureSharedPreferences("goevent", app).getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0);
    }

    @Test
    public void walksFromTheFirstMissingStepToTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        designData(app);
        texts(app, "{\"108005\": \"Autoriser\", \"108006\": \"Autoriser\", \"108007\": \"Plus tard\", \"108003\": \"Facebook\","
                + " \"108004\": \"Non merci\", \"125\": \"Activer\"}");

        // Fresh install, location not allowed: location first; "later" goes on to Facebook, whose
        // "no" ends the onboarding on the map.
        GOOneFragmentActivity activity = open(app);
        assertTrue(step(activity) instanceof FriendsFinderLocationOnboardingStepFragment);
        assertEquals(2, stage(app));
        // Turned while the step shows: the restored screen shows the step again.
        ActivityController<GOOneFragmentActivity> turned = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(app, FriendsFinderOnboardingFragment.class)).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(turned.get()) instanceof FriendsFinderLocationOnboardingStepFragment);
        // Torn down so that only the first activity takes part in the taps that follow.
        turned.pause().stop().destroy();
        tap(step(activity), R.id.onboarding_negative_button);
        assertTrue(step(activity) instanceof FriendsFinderFacebookOnBoardingStepFragment);
        assertEquals(3, stage(app));
        // A login screen closed without an answer gives a result with no data; the step stays.
        activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertTrue(step(activity) instanceof FriendsFinderFacebookOnBoardingStepFragment);
        tap(step(activity), R.id.onboarding_negative_button);
        assertEquals(1, stage(app));
        // Declining Facebook ends the onboarding: the stage falls back to 1 and the map takes its
        // place in content_frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GoogleMapFragment);

        // Started again: location allowed and switched on while its step shows, the step moves on.
        new SecureSharedPreferences("goevent", app).edit().remove(GOUtils.getFriendsFinderOnboardingStageKey()).apply();
        activity = open(app);
        assertTrue(step(activity) instanceof FriendsFinderLocationOnboardingStepFragment);
        // Granting the permission is not enough here: the GPS provider is also switched on and the
        // providers-changed broadcast is sent, and only then does the step move on without a tap.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(activity) instanceof FriendsFinderFacebookOnBoardingStepFragment);
        assertEquals(3, stage(app));
        // Declines Facebook again so this round ends before the next one is set up.
        tap(step(activity), R.id.onboarding_negative_button);

        // Started again with location and Facebook granted: only the sharing step, whose "yes"
        // switches sharing on and starts following the fan's position.
        new SecureSharedPreferences("goevent", app).edit().remove(GOUtils.getFriendsFinderOnboardingStageKey()).apply();
        friendsFinderToday(app);
        // Returns the manager whose sharing state is checked after the tap below.
        FriendsFinderManager friendsFinder = friendsFinderPhone(app);

        activity = open(app);
        assertTrue(step(activity) instanceof FriendsFinderSharingActivationOnBoardingStepFragment);
        tap(step(activity), R.id.onboarding_positive_button);
        assertTrue(friendsFinder.isFriendSharingActivated());
        assertEquals(1, stage(app));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GoogleMapFragment);

        // Cleared so that the only FriendsFinderService start found below can come from these
        // fixes.
        shadowOf(app).clearStartedServices();
        FriendsFinderManager.FineLocationListener fine = friendsFinder.new FineLocationListener();
        // Five identical fixes with 10 m accuracy go straight to the manager's fine listener, so
        // no location provider is involved.
        for (int i = 0; i < 5; i++) {
            Location fix = new Location("fused");
            fix.setLatitude(47.012);
            fix.setLongitude(3.845);
            fix.setAccuracy(10f);
            fine.onLocationChanged(fix);
        }
        // The FriendsFinderService intent started by the fixes, or null when no position was sent.
        Intent post = startedService(app, FriendsFinderService.class);
        assertNotNull("no position sent: monitoring did not start", post);
        // The started service must be asked to post the position; -1 is what comes back if the
        // request type extra is missing.
        assertEquals(FriendsFinderService.REQUEST_POST_LOCATION, post.getIntExtra(FriendsFinderService.EXTRA_REQUEST_TYPE, -1));
    }
}
