/*
 * Checks that a main screen whose onboarding flag is set but whose privacy policy was never
 * accepted starts the onboarding again, landing on the privacy step. The step's accept button
 * stays disabled until five seconds of main-looper time pass; tapping it then records acceptance,
 * read back through PrivacyHelper, and the fixture confirms the flow moved on. Fine location is
 * granted up front so the location step has nothing to ask.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The privacy step, accepted after a read (or 5 s), and asked again until accepted. */
@RunWith(AppTestRunner.class)
public class PrivacyOnBoardingStepFragmentTest {

    /**
     * Data, permission and preference are all set before any activity is built, since
     * MainMobileActivity decides during setup whether to start the onboarding.
     */
    @Test
    public void acceptIsOfferedAfterFiveSecondsAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Key 105 holds an object with a title and HTML content, unlike the plain strings beside
        // it.
        AudioOnboardingFixtures.data(app, "{\"120100\": \"Vos données\", \"120101\": \"J'accepte\","
                + " \"105\": {\"title\": \"Confidentialité\", \"content\": \"<p>Nous gardons vos choix.</p>\"}}");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // Onboarding done but the policy never accepted: the main screen runs the onboarding again.
        new SecureSharedPreferences("goevent", app).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).commit();
        MainMobileActivity main = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        // Robolectric only records the started intent; it is passed to buildActivity below so the
        // onboarding receives whatever extras the main screen put in it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
        Fragment step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container);
        assertTrue(step instanceof PrivacyOnBoardingStepFragment);
        assertEquals("Vos données", ((TextView) step.getView().findViewById(R.id.onboarding_title)).getText().toString());
        View accept = step.getView().findViewById(R.id.onboarding_positive_button);
        // Still disabled: Robolectric runs delayed main-thread tasks only once its clock is
        // advanced.
        assertFalse(accept.isEnabled());

        // Moves the main looper's clock forward five seconds and runs every task due by then,
        // including the one that enables the button.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(accept.isEnabled());
        accept.performClick();
        // Reads back the same stored acceptance whose absence made the main screen restart the
        // onboarding.
        assertTrue(PrivacyHelper.hasAccepted(app));
        assertTrue(AudioOnboardingFixtures.wentOn(onboarding));
    }
}
