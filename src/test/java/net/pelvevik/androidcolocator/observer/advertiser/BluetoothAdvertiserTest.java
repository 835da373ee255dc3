/*
 * Checks the colocator with two beacon advertisements stored in colocator_config. The first entry
 * has no onPeriod and advertises at once; the second alternates 2 s off and 1 s on. The test
 * flushes and starts GOColocatorManager, then reads the advertisement tasks through private fields
 * (registry, components, tasks) to see which of them advertise. Setting the disable flag in the
 * prefs and calling startStopIfNeeded again must empty the tasks.
 */
package net.pelvevik.androidcolocator.observer.advertiser;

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

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import net.pelvevik.androidcolocator.core.ComponentRegistry;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.observer.HandlerComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The colocator advertises the beacons of colocator_config, in on/off cycles when asked. */
@RunWith(AppTestRunner.class)
public class BluetoothAdvertiserTest {

    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    @Test
    public void advertisesTheConfiguredBeaconsUntilTheUserTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns the shadow Bluetooth adapter on before the manager checks it.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The second identifier has no minor, and its identifier is compared with a null minor
        // below. Its onPeriod is 1000 ms and its offPeriod 2000 ms.
        sql(app, setting("colocator_config", "{\"advertisements\": ["
                + "{\"identifier\": {\"UUID\": \"" + UUID + "\", \"major\": 1, \"minor\": 2}, \"power\": \"HIGH_POWER\", \"frequency\": \"BALANCED_FREQUENCY\"},"
                + "{\"identifier\": {\"UUID\": \"" + UUID + "\", \"major\": 3}, \"power\": \"LOW_POWER\", \"frequency\": \"LOW_FREQUENCY\","
                + " \"onPeriod\": 1000, \"offPeriod\": 2000}]}"));
        GOColocatorManager colocator = GOColocatorManager.from(app);
        // The manager is flushed after the INSERT so that the new config is taken up.
        colocator.flush(app);

        colocator.startStopIfNeeded(app);
        // Idling runs the work that startStopIfNeeded posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ComponentRegistry registry = field(colocator, "registry");
        List<HandlerComponent> components = field(registry, "components");
        // The first component holds the advertisement tasks. The same map instance is kept for the
        // final check.
        Map<String, AdvertisementTask> tasks = field(components.get(0), "tasks");
        assertEquals(2, tasks.size());
        AdvertisementTask steady = null;
        AdvertisementTask cycled = null;
        // Tasks are told apart by onPeriod, because the map's keys are not used here.
        for (AdvertisementTask task : tasks.values()) {
            if (task.onPeriod == null) {
                steady = task;
            } else {
                cycled = task;
            }
        }
        assertEquals(new BeaconAdvertisement.Identifier(UUID, 1, 2), steady.advertisement.identifier);
        assertEquals(BeaconAdvertisement.Power.HIGH_POWER, steady.advertisement.power);
        assertEquals(BeaconAdvertisement.Frequency.BALANCED_FREQUENCY, steady.advertisement.frequency);
        assertTrue(steady.isAdvertising);
        assertEquals(new BeaconAdvertisement.Identifier(UUID, 3, null), cycled.advertisement.identifier);

        // The cycle: off for 2 s, then on for 1 s.
        assertFalse(cycled.isAdvertising);
        // idleFor advances the shadow clock: advertising is off at 0 ms, on at 2000 ms, and off
        // again at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(cycled.isAdvertising);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(cycled.isAdvertising);

        // Turned off in the settings: everything stops.
        new SecureSharedPreferences("goevent", app).edit().putBoolean(GOUtils.getColocatorDisable(), true).apply();
        // The flag is written before this call so that the call sees the colocator as disabled.
        colocator.startStopIfNeeded(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The map checked is the one read earlier, so the check shows that its tasks were removed,
        // not that the component was swapped for a new one.
        assertTrue(tasks.isEmpty());
    }
}
