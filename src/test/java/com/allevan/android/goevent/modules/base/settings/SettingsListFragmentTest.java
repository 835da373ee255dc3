/*
 * Exercises each switch and entry of the settings screen against the store behind it. Sound lives
 * in the encrypted preferences, the colocator in its live advertising, metrics in the metrics
 * manager and removed shows in the fan journey. The colocator is started with one advertisement
 * before the screen opens. Its internal task map is held so that later clicks can be seen removing
 * and restoring the advertising.
 */
package com.allevan.android.goevent.modules.base.settings;

import static com.allevan.android.goevent.testutil.AudioOnboardingFixtures.lastEvent;
import static com.allevan.android.goevent.testutil.AppDataFixtures.designData;
import static com.allevan.android.goevent.testutil.AppDataFixtures.field;
import static com.allevan.android.goevent.testutil.AppDataFixtures.setting;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.journey.FanJourneyPersistence;

import net.pelvevik.androidcolocator.observer.HandlerComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The settings screen writes the app's preferences. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsListFragmentTest {

    /**
     * Builds a new settings activity on each call and returns its list fragment, so a second call
     * shows the stored state rather than the first screen's switches in memory.
     */
    private static SettingsListFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void switchesAndEntriesChangeTheAppPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        designData(app);
        FanJourneyPersistence journey = new FanJourneyPersistence(app);
        // A non-empty removed set, here holding show 8, is what the final tap is expected to
        // empty.
        journey.saveShowsRemoved(new HashSet<>(Collections.singletonList("8")));
        // The colocator advertises one beacon.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        sql(app, setting("colocator_config", "{\"advertisements\": [{\"identifier\": {\"UUID\": \"f7826da6-4fa2-4e98-8024-bc5b71e0893e\","
                + " \"major\": 1, \"minor\": 2}, \"power\": \"HIGH_POWER\", \"frequency\": \"BALANCED_FREQUENCY\"}]}"));
        // The manager is started by hand and the main looper idled, so advertising is running
        // before the screen opens and the switch has something to stop.
        GOColocatorManager colocator = GOColocatorManager.from(app);
        colocator.flush(app);
        colocator.startStopIfNeeded(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Reached through private fields by reflection; this map is kept and read again after each
        // click, so those checks rely on the component reusing the same map.
        List<HandlerComponent> components = field(field(colocator, "registry"), "components");
        Map<?, ?> advertising = field(components.get(0), "tasks");
        assertEquals(1, advertising.size());

        SettingsListFragment settings = open();
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", app);

        SwitchPreferenceCompat sound = (SwitchPreferenceCompat) settings.findPreference(app.getString(R.string.pref_sound));
        assertTrue(sound.isChecked());
        sound.performClick();
        // With true as the default, only a written false passes, so the click must have stored the
        // new value.
        assertFalse(prefs.getBoolean(GOUtils.getSound(), true));

        // The colocator switch off stops the advertising; the screen opened again shows it off,
        // and switched on it advertises again.
        SwitchPreferenceCompat colocatorSwitch = (SwitchPreferenceCompat) settings.findPreference(app.getString(R.string.pref_colocator));
        assertTrue(colocatorSwitch.isChecked());
        colocatorSwitch.performClick();
        // The idle lets work posted by the switch run before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(advertising.isEmpty());
        assertEquals("off", lastEvent(app, "user_settings_colocator").getString("label"));
        // Taken from a freshly opened screen, so its unchecked state comes from what was stored,
        // not from the first screen's view.
        colocatorSwitch = (SwitchPreferenceCompat) open().findPreference(app.getString(R.string.pref_colocator));
        assertFalse(colocatorSwitch.isChecked());
        colocatorSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, advertising.size());
        assertEquals("on", lastEvent(app, "user_settings_colocator").getString("label"));

        SwitchPreferenceCompat metrics = (SwitchPreferenceCompat) settings.findPreference(app.getString(R.string.pref_metrics));
        assertTrue(metrics.isChecked());
        metrics.performClick();
        // The switch's effect is read from the manager rather than from the preference itself.
        assertFalse(GOMetricsManager.from(app).isMetricsEnabled());

        // Shown while the fan removed shows from the journey; a tap gives them back.
        Preference removed = settings.findPreference(app.getString(R.string.pref_fan_journey_shows_removed));
        removed.performClick();
        // The tap restores every removed show: the set that held show 8 is now empty.
        assertEquals(Collections.emptySet(), journey.loadShowsRemoved());
    }
}
