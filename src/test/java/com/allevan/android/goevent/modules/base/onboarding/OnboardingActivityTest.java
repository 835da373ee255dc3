/*
 * Starts MainMobileActivity under different permission states and checks whether it launches
 * OnboardingActivity for a result, which step fragment that activity shows first, and that the
 * finished flag in SecureSharedPreferences is set only once the main screen receives
 * RESULT_ONBOARDING_FINISHED. The main screen makes its decision during setup, so each new state
 * needs a fresh MainMobileActivity. The fixture texts give the steps' buttons something to show.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.WristbandOnboardingStepFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The main screen runs the onboarding only while a step is pending, and hears its end. */
@RunWith(AppTestRunner.class)
public class OnboardingActivityTest {

    /**
     * Reads the activities started for a result until an OnboardingActivity turns up, checking
     * that its request code is 8002. Entries before it are used up, and it returns null if there
     * is none.
     */
    private static Intent onboardingStarted(ShadowActivity main) {
        ShadowActivity.IntentForResult started;
        while ((started = main.getNextStartedActivityForResult()) != null) {
            if (OnboardingActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                assertEquals(8002, started.requestCode);
                return started.intent;
            }
        }
        return null;
    }

    @Test
    public void pendingStepsRunOnceAndTheEndIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioOnboardingFixtures.data(app, "{\"108005\": \"Activer\", \"108007\": \"Plus tard\", \"108009\": \"Plus tard\"}");
        // Read through the key GOUtils supplies, which is the flag the main screen sets at the
        // end.
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", app);

        // Every other step already satisfied: the wristband step still shows in a first onboarding.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrivacyHelper.accept(app);
        // setup takes the activity through create, start and resume, where it starts the
        // onboarding.
        MainMobileActivity main = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        Intent intent = onboardingStarted(shadowOf(main));
        // The onboarding is built from the intent the main screen sent, so it gets whatever extras
        // came with that intent.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        assertTrue(onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container) instanceof WristbandOnboardingStepFragment);
        // Still false: only the main screen's result handling sets the flag, not showing a step.
        assertFalse(prefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false));

        // A new install without the location permission: the onboarding starts at that step.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh main activity, because the permission is only weighed when one is set up.
        main = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        intent = onboardingStarted(shadowOf(main));
        onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        Fragment step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container);
        assertTrue(step instanceof LocationOnBoardingStepFragment);
        assertFalse(prefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false));

        // Granted, the step moves on to the wristband step; once that is put off, the flow ends and the main screen records it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted before the click, so the step finds it already granted.
        step.getView().findViewById(R.id.onboarding_positive_button).performClick();
        // Idling runs the fragment transaction that swaps in the next step.
        ShadowLooper.idleMainLooper();
        step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container);
        assertTrue(step instanceof WristbandOnboardingStepFragment);
        // A step is still pending, so the activity is not finishing yet.
        assertFalse(onboarding.isFinishing());
        // Putting off the wristband step, the last one, ends the flow.
        step.getView().findViewById(R.id.onboarding_negative_button).performClick();
        assertTrue(onboarding.isFinishing());
        assertEquals(OnboardingActivity.RESULT_ONBOARDING_FINISHED, shadowOf(onboarding).getResultCode());
        // The result is handed to the main screen by hand, and the flag read below depends on
        // this.
        shadowOf(main).receiveResult(intent, OnboardingActivity.RESULT_ONBOARDING_FINISHED, null);
        assertTrue(prefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false));
    }
}
