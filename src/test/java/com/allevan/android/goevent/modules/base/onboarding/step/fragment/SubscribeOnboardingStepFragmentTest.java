/*
 * Walks the e-mail consent step: the accept button stays disabled until a box is ticked, then the
 * address is validated on each tap before anything is stored. A rejected address puts the error
 * text on the TextInputLayout and leaves both the consent flag and the email_consent event absent.
 * An accepted one sets the flag, logs the address and consent type, and moves the flow on.
 * Location is granted and privacy accepted beforehand so the activity opens on this step, and the
 * first helper finds the step's views by type rather than by id.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The e-mail and newsletter consent step. */
@RunWith(AppTestRunner.class)
public class SubscribeOnboardingStepFragmentTest {

    /**
     * Depth-first, pre-order search that returns the root when it matches, otherwise the first
     * match among the children in index order, or null. Example: for a container holding a
     * TextView, then box A, then box B, a CheckBox search returns A, which is why the festival box
     * must come first in the body.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        // isInstance also accepts subclasses, so an EditText search matches a subclass such as
        // TextInputEditText.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a non-matching leaf or a group with no matching descendant; callers
        // dereference the result, so a missing view ends in a NullPointerException.
        return null;
    }

    @Test
    public void consentNeedsABoxAndAValidAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioOnboardingFixtures.data(app, "{\"109010\": \"true\", \"109004\": \"Offres des partenaires\", \"109005\": \"Lettre du festival\","
                + " \"109006\": \"Valider\", \"109007\": \"Non merci\", \"109009\": \"Adresse invalide\"}");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrivacyHelper.accept(app);
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", app);

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Fragment step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container);
        assertTrue(step instanceof SubscribeOnboardingStepFragment);
        View accept = step.getView().findViewById(R.id.onboarding_positive_button);
        assertFalse(accept.isEnabled());

        // The festival box (the first one) enables "accept".
        CheckBox festival = first(step.getView().findViewById(R.id.onboarding_body_container), CheckBox.class);
        // performClick toggles the box and runs its listeners, as a tap would.
        festival.performClick();
        assertTrue(accept.isEnabled());

        // A bad address is refused with the error text.
        EditText email = first(step.getView(), EditText.class);
        // Differs from the address accepted below only by the missing suffix after the domain.
        email.setText("jean@festival");
        accept.performClick();
        // The error text is the keyed string seeded above, not a resource.
        assertEquals("Adresse invalide", first(step.getView(), TextInputLayout.class).getError().toString());
        assertFalse(prefs.getBoolean(GOUtils.getConsent(), false));
        // null means the rejected attempt logged no email_consent event at all.
        assertNull(AudioOnboardingFixtures.lastEvent(app, "email_consent"));

        // A good one is recorded as consent, and the flow goes on.
        email.setText("jean@festival.fr");
        // The box ticked earlier stays ticked, so only the address changed between the two taps.
        accept.performClick();
        assertTrue(prefs.getBoolean(GOUtils.getConsent(), false));
        JSONObject consent = AudioOnboardingFixtures.lastEvent(app, "email_consent");
        assertEquals("jean@festival.fr", consent.getString("event_consent_email"));
        // The type matches the box ticked earlier.
        assertEquals("festival", consent.getString("event_consent_type"));
        assertTrue(AudioOnboardingFixtures.wentOn(onboarding));
    }
}
