/*
 * Covers the wristband step and the fans step as dialogs over a MainMobileActivity held through
 * its controller. The wristband step is taken from the partner's onboarding list, found pending
 * and shown; its positive button starts a view intent on the page URL from the seeded texts, and
 * the dialog stays open until the activity goes through pause, stop, restart, start and resume.
 * The fans step is built directly; its positive answer is logged with accept_push set to true and
 * the dialog closes. The controller is kept so that lifecycle round trip can be driven.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.modules.base.onboarding.steps.FansLivenationOnboardingStepFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The wristband step (opens its page, goes on once back) and the Live Nation step. */
@RunWith(AppTestRunner.class)
public class WristbandOnboardingStepFragmentTest {

    @Test
    public void wristbandPageThenBackAndLiveNationOptIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioOnboardingFixtures.data(app, "{\"108008\": \"Activer mon bracelet\", \"108009\": \"Plus tard\","
                + " \"106915\": \"https://bracelet.example/activer\", \"501713\": \"Oui\", \"501714\": \"Non\"}");
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
        MainMobileActivity main = controller.get();

        // In the default flow and never skipped; "yes" opens the wristband page and the step waits for the user's return.
        WristbandOnboardingStepFragment wristband = null;
        // Keeps the last wristband step in the list; if there is none, wristband stays null and
        // the next line throws a NullPointerException.
        for (OnBoardingStepFragment step : PartnerManager.Companion.getInstance().getOnBoardingConfig().getOnboardingListFragments()) {
            wristband = step instanceof WristbandOnboardingStepFragment ? (WristbandOnboardingStepFragment) step : wristband;
        }
        // Pending, so the flow would show this step.
        assertEquals(false, wristband.hasPermission(main));
        wristband.show(main.getSupportFragmentManager(), "wristband");
        // Commits the show() transaction so getDialog() returns the created dialog.
        ShadowLooper.idleMainLooper();
        wristband.getDialog().findViewById(R.id.onboarding_positive_button).performClick();
        // Earlier starts may sit in the queue, so it is drained until a view intent appears; an
        // empty queue yields null and the loop throws.
        Intent page = shadowOf(app).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(page.getAction())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("https://bracelet.example/activer", page.getDataString());
        // Still attached after the page opens: the step waits for the user's return rather than
        // closing.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("wristband"));
        // Round trip through background and foreground, as when the user comes back from the page.
        controller.pause().stop().restart().start().resume();
        // The dismissal runs as a posted transaction, so the looper must be idled before the
        // lookup.
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("wristband"));

        // Live Nation: not asked outside the Live Nation partner; its "yes" is reported.
        FansLivenationOnboardingStepFragment fans = new FansLivenationOnboardingStepFragment();
        // true: the flow would skip the fans step here, yet it still works when shown directly.
        assertTrue(fans.hasPermission(main));
        fans.show(main.getSupportFragmentManager(), "fans");
        ShadowLooper.idleMainLooper();
        fans.getDialog().findViewById(R.id.onboarding_positive_button).performClick();
        ShadowLooper.idleMainLooper();
        // The event field is compared as the string true.
        assertEquals("true", AudioOnboardingFixtures.lastEvent(app, "livenation_fans").getString("accept_push"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fans"));
    }
}
