package com.allevan.android.goevent.modules.base.settings;

import static com.allevan.android.goevent.testutil.GHFixtures.designData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.journey.FanJourneyPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashSet;

/** J46: the settings screen writes the app's preferences. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsListFragmentTest {

    @Test
    public void switchesAndEntriesChangeTheAppPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        designData(app);
        FanJourneyPersistence journey = new FanJourneyPersistence(app);
        journey.saveShowsRemoved(new HashSet<>(Collections.singletonList("8")));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsListFragment settings = (SettingsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", app);

        SwitchPreferenceCompat sound = (SwitchPreferenceCompat) settings.findPreference(app.getString(R.string.pref_sound));
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(prefs.getBoolean(GOUtils.getSound(), true));

        SwitchPreferenceCompat metrics = (SwitchPreferenceCompat) settings.findPreference(app.getString(R.string.pref_metrics));
        assertTrue(metrics.isChecked());
        metrics.performClick();
        assertFalse(GOMetricsManager.from(app).isMetricsEnabled());

        // Shown while the fan removed shows from the journey; a tap gives them back.
        Preference removed = settings.findPreference(app.getString(R.string.pref_fan_journey_shows_removed));
        removed.performClick();
        assertEquals(Collections.emptySet(), journey.loadShowsRemoved());
    }
}
