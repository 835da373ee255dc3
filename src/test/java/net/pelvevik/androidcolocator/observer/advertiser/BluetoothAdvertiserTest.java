/*
 * Starts the colocator from a four-beacon colocator_config and checks each beacon's advertising
 * state as Robolectric's main-looper clock is moved forward. The test reads internal state through
 * field, following the path registry, then components, then tasks, and sorts the tasks by which of
 * eid, onPeriod and startTime they carry. All timing checks depend on one clock that adds up
 * across the idleFor calls: 2 s, 3 s, 4.5 s, 6.5 s and then 8.5 s. The same tasks map, taken once,
 * is checked again after the settings switch-off.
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
import org.robolectric.shadows.ShadowBluetoothAdapter;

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
        // The shadow adapter lets the test switch Bluetooth on and off later without a device; it
        // is enabled here so advertising can start at all.
        ShadowBluetoothAdapter bluetooth = shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        bluetooth.setEnabled(true);
        // The timed beacon's cycles (on 2 s, off 1 s) began 3 s ago, so it is next on in 3 s less a
        // few ms, and off 2 s after that.
        long cyclesStart = System.currentTimeMillis() - 3005;
        // Four entries are configured: a steady beacon, a cycled beacon with no startTime, a timed
        // beacon and an eid beacon. Entries that leave out minor are expected to give a null minor
        // (see the cycled identifier check).
        sql(app, setting("colocator_config", "{\"advertisements\": ["
                + "{\"identifier\": {\"UUID\": \"" + UUID + "\", \"major\": 1, \"minor\": 2}, \"power\": \"HIGH_POWER\", \"frequency\": \"BALANCED_FREQUENCY\"},"
                + "{\"identifier\": {\"UUID\": \"" + UUID + "\", \"major\": 3}, \"power\": \"LOW_POWER\", \"frequency\": \"LOW_FREQUENCY\","
                + " \"onPeriod\": 1000, \"offPeriod\": 2000},"
                + "{\"identifier\": {\"UUID\": \"" + UUID + "\", \"major\": 4}, \"power\": \"LOW_POWER\", \"frequency\": \"LOW_FREQUENCY\","
                + " \"onPeriod\": 2000, \"offPeriod\": 1000, \"startTime\": " + cyclesStart + "},"
                + "{\"eid\": {\"secret\": 1339673755198158349044581307228491536, \"k\": 10}, \"power\": \"MEDIUM_POWER\", \"frequency\": \"HIGH_FREQUENCY\"}]}"));
        GOColocatorManager colocator = GOColocatorManager.from(app);
        colocator.flush(app);

        colocator.startStopIfNeeded(app);
        // idle runs only the messages due at the current looper time, without moving the clock, so
        // work that startStopIfNeeded posted has run before the tasks are read.
        shadowOf(Looper.getMainLooper()).idle();
        ComponentRegistry registry = field(colocator, "registry");
        List<HandlerComponent> components = field(registry, "components");
        Map<String, AdvertisementTask> tasks = field(components.get(0), "tasks");
        // One task per configured advertisement: four entries give four tasks.
        assertEquals(4, tasks.size());
        AdvertisementTask steady = null;
        AdvertisementTask cycled = null;
        AdvertisementTask timed = null;
        AdvertisementTask ephemeral = null;
        // The eid check must come first, because the eid entry has no onPeriod and would otherwise
        // be taken as the steady beacon; among the rest, no onPeriod means steady, and onPeriod
        // without startTime means cycled.
        for (AdvertisementTask task : tasks.values()) {
            if (task.advertisement.eid != null) {
                ephemeral = task;
            } else if (task.onPeriod == null) {
                steady = task;
            } else if (task.startTime == null) {
                cycled = task;
            } else {
                timed = task;
            }
        }
        assertEquals(new BeaconAdvertisement.Identifier(UUID, 1, 2), steady.advertisement.identifier);
        assertEquals(BeaconAdvertisement.Power.HIGH_POWER, steady.advertisement.power);
        assertEquals(BeaconAdvertisement.Frequency.BALANCED_FREQUENCY, steady.advertisement.frequency);
        assertTrue(steady.isAdvertising);
        // Identifier is compared by value, so the missing minor must come out as null for this to
        // hold.
        assertEquals(new BeaconAdvertisement.Identifier(UUID, 3, null), cycled.advertisement.identifier);
        // A rotating identifier is derived from its secret and advertised.
        assertTrue(ephemeral.isAdvertising);

        // The cycle: off for 2 s, then on for 1 s.
        assertFalse(cycled.isAdvertising);
        // idleFor moves the clock forward and runs the delayed messages that fall due; the cycled
        // beacon has now reached 2 s, the end of its 2 s off phase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(cycled.isAdvertising);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(cycled.isAdvertising);
        // The clock is now at 3 s, the point where the timed beacon's on phase starts.
        assertTrue(timed.isAdvertising);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 4.5 s the timed beacon is still inside its 2 s on window, which runs to about 5 s.
        assertTrue(timed.isAdvertising);

        // Bluetooth off when the beacon is due: the cycle goes on once Bluetooth is back.
        bluetooth.setEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(cycled.isAdvertising);
        bluetooth.setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The clock is now at 8.5 s. Counting the off 2 s / on 1 s cycle from the start, this
        // falls in the on window from 8 s to 9 s.
        assertTrue(cycled.isAdvertising);

        // Turned off in the settings: everything stops.
        new SecureSharedPreferences("goevent", app).edit().putBoolean(GOUtils.getColocatorDisable(), true).apply();
        // The disable flag written just above is only acted on by this call, so the flag and then
        // startStopIfNeeded must come in that order.
        colocator.startStopIfNeeded(app);
        shadowOf(Looper.getMainLooper()).idle();
        // This is the map captured before the loop, so stopping must clear that same instance for
        // this check to pass.
        assertTrue(tasks.isEmpty());
    }
}
