/*
 * Drives the location step of OnboardingActivity under Robolectric, with texts loaded through
 * AudioOnboardingFixtures and privacy accepted first. Each run builds a new activity and reads the
 * step's title and positive button to tell which state it opened in: asking ("Où êtes-vous ?" /
 * "Activer") or explaining ("La localisation est coupée" / "Réglages"). One test refuses twice and
 * checks the stored never-ask-again flag and the settings page; the other starts with the system
 * already asking for a rationale.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The location step; a refusal for good is remembered, then the settings page is offered. */
@RunWith(AppTestRunner.class)
public class LocationOnBoardingStepFragmentTest {

    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    private static void data(Application app) throws Exception {
        // Text ids mapped to the strings that the assertions compare with the step's title and
        // buttons.
        AudioOnboardingFixtures.data(app, "{\"106931\": \"Où êtes-vous ?\", \"106932\": \"La localisation est coupée\","
                + " \"108005\": \"Activer\", \"108006\": \"Réglages\", \"108007\": \"Plus tard\"}");
        // Accepted before any activity is built, because open() expects the location step to be
        // the first fragment in the container.
        PrivacyHelper.accept(app);
    }

    /** Opens the onboarding and checks the location step's title and button. */
    private static Fragment open(OnboardingActivity activity, String expectedTitle, String expectedButton) {
        // OnboardingActivity puts each step in this container with replace, so the fragment found
        // here is the current step.
        Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container);
        assertTrue(step instanceof LocationOnBoardingStepFragment);
        assertEquals(expectedTitle, ((TextView) step.getView().findViewById(R.id.onboarding_title)).getText().toString());
        assertEquals(expectedButton, ((TextView) step.getView().findViewById(R.id.onboarding_positive_button)).getText().toString());
        return step;
    }

    /** Opens the onboarding, taps the step's button and refuses the system request. */
    private static ActivityController<OnboardingActivity> askAndRefuse(String expectedTitle, String expectedButton) {
        // setup() runs create through resume, so onCreate has already placed the first pending
        // step.
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivity activity = controller.get();
        Fragment step = open(activity, expectedTitle, expectedButton);
        step.getView().findViewById(R.id.onboarding_positive_button).performClick();
        // Robolectric records the permission request that the button made instead of showing a
        // system dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FINE[0], request.requestedPermissions[0]);
        // Given to the activity as the system would deliver it; the activity passes it on to
        // PermissionHelper.
        activity.onRequestPermissionsResult(request.requestCode, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        return controller;
    }

    @Test
    public void refusalIsRememberedThenTheSettingsPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        data(app);
        // Same preferences file that the step writes to, so its flag can be read back here.
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", app);

        // First refusal, without asking for a rationale: "never ask again" is kept, the flow goes on.
        ActivityController<OnboardingActivity> first = askAndRefuse("Où êtes-vous ?", "Activer");
        assertTrue(prefs.getBoolean(GOUtils.getLocationNeverAskAgain(), false));
        assertTrue(AudioOnboardingFixtures.wentOn(first.get()));

        // Next time the step explains, and a refusal opens the app's settings page...
        ActivityController<OnboardingActivity> second = askAndRefuse("La localisation est coupée", "Réglages");
        // Started intents are read in order and earlier ones are skipped; if none is the settings
        // page, getNextStartedActivity returns null and the loop fails with a
        // NullPointerException.
        Intent settings = shadowOf(app).getNextStartedActivity();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(app).getNextStartedActivity();
        }
        // The settings page must be the one for this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Sending the user to settings must leave the onboarding open, waiting for the return.
        assertFalse(second.get().isFinishing());

        // ...and the flow goes on when the user comes back.
        second.pause().stop().restart().start().resume();
        assertTrue(AudioOnboardingFixtures.wentOn(second.get()));
    }

    @Test
    public void anEarlierRefusalIsExplained() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        data(app);
        // Makes the system report that a rationale is due, as it does after an earlier refusal, so
        // the step opens straight in its explaining state.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE[0], true);

        open(Robolectric.buildActivity(OnboardingActivity.class).setup().get(), "La localisation est coupée", "Réglages");
    }
}
