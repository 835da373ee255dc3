/*
 * Drives GOBeaconManager from the Bluetooth prompt to region events. The festival is set to today,
 * texts and beacons_config are stored, permissions and the BLE feature are granted, onboarding is
 * marked done, and a bare FragmentActivity hosts the prompt. Once monitoring is requested, the
 * test reads the manager's private proximityManager by reflection and pushes synthetic iBeacon
 * events into it. It then reads the posted notifications and, again by reflection, the metrics
 * queued in GOMetricsManager.
 */
package com.allevan.android.goevent.goframework.manager;

import static com.allevan.android.goevent.testutil.AppDataFixtures.festivalToday;
import static com.allevan.android.goevent.testutil.AppDataFixtures.field;
import static com.allevan.android.goevent.testutil.AppDataFixtures.setting;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static com.allevan.android.goevent.testutil.AppDataFixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.manager.KontaktProximityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Beacons of beacons_config are watched during the festival; entering a region fires its trigger. */
@RunWith(AppTestRunner.class)
public class GOBeaconManagerTest {

    /**
     * Same UUID as the one in beacons_config; the major 1 and minor 2 set in event() match that
     * config too.
     */
    private static final String STAGE = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /**
     * Every event's region has the given proximity UUID with major 1 and minor 2, so only the UUID
     * decides whether it matches main_stage.
     */
    private static IBeaconDeviceEvent event(final EventType type, final String uuid) {
        return new IBeaconDeviceEvent() {
            @Override
            public EventType getEventType() {
                return type;
            }

            @Override
            public IBeaconRegion getRegion() {
                // A new region object is built on each call, so matching against the config has to
                // go by value.
                return new BeaconRegion.Builder().setProximity(UUID.fromString(uuid)).setMajor(1).setMinor(2).build();
            }
        };
    }

    /** The label of each "feature_beacon" metric queued so far, as action:label. */
    private static List<String> beaconMetrics(Context context) throws ReflectiveOperationException {
        List<String> metrics = new ArrayList<>();
        // field reads the private "queue" list by name; renaming it or changing its element type
        // breaks this helper.
        List<JSONObject> queue = field(GOMetricsManager.from(context), "queue");
        for (JSONObject message : queue) {
            JSONObject properties = message.optJSONObject("properties");
            // Two message shapes are counted. One has the event name feature_beacon and
            // contributes its action; the other has feature_beacon as its properties' category and
            // contributes its variable. Either way the label follows a colon.
            if ("feature_beacon".equals(message.optString("event"))) {
                metrics.add(properties.optString("action") + ":" + properties.optString("label"));
            } else if (properties != null && "feature_beacon".equals(properties.optString("category"))) {
                metrics.add(properties.optString("variable") + ":" + properties.optString("label"));
            }
        }
        return metrics;
    }

    @Test
    public void enteringAConfiguredRegionSendsTheMetricAndFiresTheTriggerOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes today a festival day, since watching is tied to the festival.
        festivalToday(app);
        texts(app, "{\"106601\": \"Bluetooth\", \"106603\": \"Activez le Bluetooth\", \"106604\": \"Activer\", \"105\": \"Non\"}");
        // beacons_enabled switches the feature on. The config has one region, main_stage, with one
        // onEnter trigger whose id is welcome and whose title is the expected notification title.
        sql(app, setting("beacons_enabled", "1"), setting("beacons_config", "[{\"identifier\": \"main_stage\", \"uuid\": \"" + STAGE + "\","
                + " \"major\": 1, \"minor\": 2, \"triggers\": [{\"id\": \"welcome\", \"mode\": \"onEnter\", \"title\": \"Bienvenue\","
                + " \"message\": \"Vous êtes devant la Grande scène\"}]}]"));
        // Permissions and the BLE feature are in place before the check, so only the Bluetooth
        // state differs between the two checks below.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        new SecureSharedPreferences("goevent", app).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
        // A plain activity is enough to show the dialog and to record the for-result start.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GOBeaconManager beacons = GOBeaconManager.from(app);

        // Bluetooth off: a one-time prompt asks to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, the check shows the prompt dialog instead of starting monitoring.
        beacons.checkPermissionToStartMonitoring(activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The click's effect is only seen after the main looper is idled, which is when the
        // enable-Bluetooth request is started with REQUEST_CODE_ENABLE_BLUETOOTH.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GOBeaconManager.REQUEST_CODE_ENABLE_BLUETOOTH, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Showing the prompt sets a flag in the separate "beacons" preferences.
        assertTrue(new SecureSharedPreferences("beacons", app).getBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", false));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The second check, with Bluetooth on, sets monitoringRequested and leaves a
        // proximityManager to read.
        beacons.checkPermissionToStartMonitoring(activity);
        assertTrue(AppDataFixtures.<Boolean>field(beacons, "monitoringRequested"));
        KontaktProximityManager scanner = field(beacons, "proximityManager");

        // The sequence: enter the stage, enter an unconfigured UUID, leave the stage, enter the
        // stage again.
        scanner.deliverEvent(event(EventType.SPACE_ENTERED, STAGE));
        // This UUID is in no configured region, and the expected metrics below have no entry for
        // it.
        scanner.deliverEvent(event(EventType.SPACE_ENTERED, "00000000-0000-0000-0000-000000000001"));
        scanner.deliverEvent(event(EventType.SPACE_ABANDONED, STAGE));
        scanner.deliverEvent(event(EventType.SPACE_ENTERED, STAGE));

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One notification although the stage is entered twice: the welcome trigger fires only on
        // the first entry.
        assertEquals(1, notifications.size());
        assertEquals("Bienvenue", shadowOf(notifications.get(0)).getContentTitle());
        List<String> expected = new ArrayList<>();
        expected.add("region_enter:main_stage");
        expected.add("trigger:main_stage_welcome");
        // Leaving queues region_timing before region_leave, and the second entry adds only
        // region_enter, with no second trigger metric.
        expected.add("region_timing:main_stage");
        expected.add("region_leave:main_stage");
        expected.add("region_enter:main_stage");
        assertEquals(expected, beaconMetrics(app));
    }
}
