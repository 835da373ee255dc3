/*
 * Monitors configured iBeacon regions with the Kontakt SDK and reacts when the device enters or
 * leaves one, by sending metrics and firing that region's triggers. A single shared instance is
 * reached through from. checkPermissionToStartMonitoring drives the user-facing path: location
 * permission, then a one-time dialog asking to turn Bluetooth on, then startMonitoring.
 * startMonitoring proceeds only while Bluetooth permissions, BLE hardware, the beacons_enabled
 * flag and the During schedule period all hold; it then rebuilds the regions from the
 * beacons_config value and starts a new scan. The monitoringRequested flag lets flush restart
 * scanning after configuration changes, and onScanStop stops scanning once the period is over.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.onboarding.config.OnBoardingConfig;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.configuration.scan.IBeaconScanContext;
import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerContract;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.manager.KontaktProximityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Beacon Manager
 */

public class GOBeaconManager implements GOManager, ProximityManager.ProximityListener {

    /***
     * Static Consts
     ***/

    public final static int BEACONS_ALERT_DEFAULT_DATE_PLUS = -3;

    /**
     * Request code sent with the system Bluetooth-enable request; the result goes to the given
     * activity's own result handling, not to this class.
     */
    public final static int REQUEST_CODE_ENABLE_BLUETOOTH = 8003;

    public static final String LOG_TAG = "GOBeaconManager";

    /** Host and context **/

    private Context context;
    /**
     * Created by the first from call and reused by every later one.
     */
    private static GOBeaconManager instance = null;

    /**
     * Services
     **/

    private GOBeaconRegionProvider<IBeaconRegion> regionProvider;

    /**
     * Null until startMonitoring gets past its checks; replaced by a new KontaktProximityManager
     * on each start, and checked for a live connection in stopMonitoring and
     * checkPermissionToStartMonitoring.
     */
    private ProximityManagerContract proximityManager;

    private ScanContext scanContext;

    /**
     * Manufacturer regions built in startMonitoring, one per configured region, and handed to the
     * iBeacon scan context.
     */
    private Collection<IBeaconRegion> beaconRegions;

    /**
     * Permissions and UI
     **/

    private PermissionHelper.RequestPermissionListener permissionListener;

    /**
     * The last Bluetooth dialog built, kept so isPermissionPromptShowing can tell whether it is
     * still on screen.
     */
    private AlertDialog alertDialog;

    /**
     * State
     **/

    private boolean monitoringRequested = false;

    /**
     * Preferences
     **/

    private final SharedPreferences appPreferences;

    /**
     * Separate store for beacon UI state, holding the flag that the welcome Bluetooth dialog was
     * already shown.
     */
    private final SharedPreferences beaconPreferences;

    /****
     * Lifecycle
     ****/

    /**
     * Create a new Beacon Manager from Host Context
     */
    private GOBeaconManager(Context context) {
        // initialize context
        this.context = context.getApplicationContext();
        // Falls back to the passed context when no application context is returned.
        if (this.context == null) {
            this.context = context;
        }

        // initialize preferences
        appPreferences = new SecureSharedPreferences("goevent", context);
        beaconPreferences = new SecureSharedPreferences("beacons", context);
    }

    /**
     * Get shared instance
     */
    public static GOBeaconManager from(Context context) {
        if (instance == null) {
            instance = new GOBeaconManager(context);
        }

        return instance;
    }

    /**
     * Monitoring control
     */
    public void startMonitoring() {
        // Returns silently when not allowed and leaves monitoringRequested unchanged, so flush
        // restarts scanning only if an earlier call got past this check.
        if (!isMonitoringAllowed()) return;

        // Never reset in this class, so once set, every flush calls startMonitoring again, which
        // still applies the checks above.
        monitoringRequested = true;

        // before start monitoring, stop clear
        this.stopMonitoring();

        // defines class components
        beaconRegions = new ArrayList<>();
        // Regions are parsed again from the beacons_config value on each start, so a flush picks
        // up configuration changes.
        regionProvider = new GOBeaconRegionProvider<>(context,
                GOConfigManager.from(context).getString("beacons_config"));

        // With no configured regions the method ends after the stop above, leaving no scan
        // running.
        if (regionProvider.getGoBeaconRegion().isEmpty()) {
            return;
        }

        // for each registred beacon
        for (GOBeaconRegion<IBeaconRegion> region : regionProvider.getGoBeaconRegion()) {
            // generate a manufacturer beacon region
            BeaconRegion beaconRegion = new BeaconRegion.Builder()
                    .setProximity(region.getUuid())
                    .setMajor(region.getMajor())
                    .setMinor(region.getMinor())
                    .build();

            // attach region to model
            region.attachManufacturerBeaconRegion(beaconRegion);

            // specific method for request kontact scan
            beaconRegions.add(beaconRegion);
        }

        // initialize and get to kontact services
        KontaktSDK.initialize(context);
        // The SDK is initialized and a fresh proximity manager created on each start; a previous
        // connected one was detached and disconnected above by stopMonitoring.
        proximityManager = new KontaktProximityManager(context);

        // build scan request
        IBeaconScanContext iBeaconContext = new IBeaconScanContext.Builder()
                .setIBeaconRegions(beaconRegions)
                .setEventTypes(Arrays.asList(
                        EventType.SPACE_ENTERED,
                        EventType.SPACE_ABANDONED))
                .build();

        // create scan context
        scanContext = new ScanContext.Builder()
                .setScanPeriod(new ScanPeriod(
                        TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(10)))
                .setScanMode(0)
                .setActivityCheckConfiguration(ActivityCheckConfiguration.MINIMAL)
                .setForceScanConfiguration(ForceScanConfiguration.MINIMAL)
                .setIBeaconScanContext(iBeaconContext)
                .build();

        // initialisation for when service is ready
        proximityManager.initializeScan(scanContext, new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                // onEvent and the scan callbacks reach this manager only after the service reports
                // ready.
                proximityManager.attachListener(GOBeaconManager.this);
                Log.d(LOG_TAG, "monitoring ready");
            }

            @Override
            public void onConnectionFailure() {
                // On failure no listener is attached and nothing retries here; a later flush or
                // startMonitoring call tries again.
                Log.e(LOG_TAG, "monitoring failed to start");
            }
        });
    }

    public void stopMonitoring() {
        // A manager that is null or not connected is left as it is.
        if (proximityManager != null && proximityManager.isConnected()) {
            proximityManager.detachListener(this);
            proximityManager.disconnect();
        }
    }

    /**
     * Analyse kit and app config to response to
     * the possibility to monitor beacons
     */
    private boolean isMonitoringAllowed() {
        // The During period is required here and also by onScanStop, which stops scanning once the
        // period no longer holds.
        return isBluetoothReady()
                && GOConfigManager.from(context).getCurrentPeriod() == Constants.GOSchedulePeriod.During;
    }

    /**
     * Check if bluetooth permissions and hardware are available and the service is enabled
     */
    private boolean isBluetoothReady() {
        // Location permission is not part of this check; checkPermissionToStartMonitoring handles
        // it.
        return hasBluetoothPermissions()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && GOConfigManager.from(context).getBoolean("beacons_enabled");
    }

    /**
     * Check if your app can monitor beacon
     */
    public void checkPermissionToStartMonitoring(final FragmentActivity activity) {
        Boolean shouldForceLocationPermission;
        // Defaults to false when the onboarding flag was never stored.
        Boolean isOnboardingFinished = appPreferences.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
        // We get this value true if we should force location permission display.
        // The normal scenario is when we have onboarding but we didn't go through all steps.
        // The access location permission should be asked from onBoarding view
        shouldForceLocationPermission = !isOnboardingFinished || isOnboardingFinished && !isLocationGranted();

        // The condition above reduces to "onboarding not finished or location not granted":
        // finished and granted gives false and the flow continues, while an unfinished onboarding
        // gives true and, with onboarding enabled, leaves the permission request to onboarding.
        Boolean isOnboardingPopPresented = OnBoardingConfig.isEnabled() && shouldForceLocationPermission;


        // Nothing is requested when a prompt is already on screen, Bluetooth is not ready, a scan
        // is already connected, or onboarding should ask instead.
        if (isPermissionPromptShowing(activity) || !isBluetoothReady()
                || proximityManager != null && proximityManager.isConnected() || isOnboardingPopPresented) {
            return;
        }

        // With location already granted, the permission request is skipped and the flow goes
        // straight to the Bluetooth step.
        if (isLocationGranted()) {
            this.promptEnableBluetooth(activity);
        } else {
            // Stored in a field so a later call can detect that this request's popup is still
            // showing.
            permissionListener = new PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {
                @Override
                public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                    // Granting leads to the same Bluetooth step as an already granted permission.
                    GOBeaconManager.this.promptEnableBluetooth(activity);
                }

                @Override
                public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                    // Refusal only logs; monitoring stays off until a later call asks again.
                    Log.w(LOG_TAG, Manifest.permission.ACCESS_FINE_LOCATION + " refused; not monitoring");
                }

                @Override
                public void moreExplanationsNeeded(String permissionTitle, int requestCodePermission) {
                }
            };
            PermissionHelper.with(activity).requestLocationPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION, true, permissionListener);
        }
    }

    /*****
     * Triggers
     *****/

    /**
     * Implements ProximityManager Listener onEventMethod
     */
    @Override
    public void onEvent(BluetoothDeviceEvent event) {
        // typecast
        IBeaconDeviceEvent beaconEvent = (IBeaconDeviceEvent) event;
        // get event type
        EventType eventType = beaconEvent.getEventType();

        Log.d(LOG_TAG, eventType + " fired");

        // find the region dedicated on event
        GOBeaconRegion<IBeaconRegion> region = regionProvider.findGoBeaconRegion(beaconEvent.getRegion());

        // get metrics manager for timing
        final GOMetricsManager metricsManager = GOMetricsManager.from(context);

        // Events for a region unknown to regionProvider are ignored; regionProvider is already
        // set, because the listener is attached only after startMonitoring built it.
        if (region != null) {
            switch (eventType) {
                // Entering starts a timer keyed by the region identifier, and the SPACE_ABANDONED
                // case stops the timer with the same key.
                case SPACE_ENTERED:
                    // beacon timing - enter
                    metricsManager.startTiming(
                            "feature_beacon", "region_timing", region.getIdentifier());
                    metricsManager.sendEvent(
                            "feature_beacon", "region_enter", region.getIdentifier(), null);

                    // fire triggers
                    fireRegionTriggers(region, GOBeaconTrigger.TriggerMode.onEnter);
                    break;
                case SPACE_ABANDONED:
                    // beacon timing - exit
                    metricsManager.stopTiming(
                            "feature_beacon", "region_timing", region.getIdentifier());
                    metricsManager.sendEvent(
                            "feature_beacon", "region_leave", region.getIdentifier(), null);

                    // fire triggers
                    fireRegionTriggers(region, GOBeaconTrigger.TriggerMode.onExit);
                    break;
                // Other event types are ignored; the scan context asks only for enter and abandon
                // events.
                default:
                    break;
            }
        }
    }

    @Override
    public void onScanStart() {
        Log.d(LOG_TAG, "scan started");
    }

    @Override
    public void onScanStop() {
        Log.d(LOG_TAG, "scan stopped");
        // if not during anymore, stop monitoring to spare battery (in all cases)
        if (GOConfigManager.from(context).getCurrentPeriod() != Constants.GOSchedulePeriod.During) {
            // Scanning is not restarted automatically; it takes a later startMonitoring call, made
            // directly or through flush.
            stopMonitoring();
        }
    }

    /****
     * General Triggering
     ****/

    @Override
    public void flush(Context context) {
        // Stops first and restarts only if monitoring was requested earlier, so a flush never
        // starts scanning for a manager that was never asked to; startMonitoring still re-checks
        // permissions and period.
        this.stopMonitoring();
        if (monitoringRequested) {
            this.startMonitoring();
        }
    }

    /**
     * Method for triggering region beacon
     */
    private void fireRegionTriggers(GOBeaconRegion<IBeaconRegion> region,
                                    GOBeaconTrigger.TriggerMode triggerMode) {
        // Each trigger decides for itself whether it responds to this mode, and a metric labeled
        // region identifier, underscore, trigger id is sent only for triggers that fire.
        for (GOBeaconTrigger trigger : region.getTriggers()) {
            if (trigger.shouldRespondOnEnterExit(triggerMode, context)) {
                trigger.fire(context);

                // trigger metrics
                GOMetricsManager.from(context).sendEvent("feature_beacon",
                        "trigger", region.getIdentifier() + "_" + trigger.getId(), null);
            }
        }
    }

    /***
     * Helpers
     ***/

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false when the device has no Bluetooth adapter.
        return adapter != null && adapter.isEnabled();
    }

    public boolean isLocationGranted() {
        // Only fine location is checked, so coarse location alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if Bluetooth permissions are OK
     */
    private boolean hasBluetoothPermissions() {
        // Both Bluetooth permissions must be granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Detect if Bluetooth is enable or not
     */
    private void promptEnableBluetooth(final FragmentActivity activity) {
        // With Bluetooth already on, no dialog is needed and scanning starts right away.
        if (this.isBluetoothEnable()) {
            this.startMonitoring();
            return;
        }

        // The welcome dialog is shown at most once: the flag is written when the dialog is
        // dismissed, whichever button closed it.
        if (beaconPreferences.getBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", false)) {
            return;
        }

        // Show alert dialog only if we are event days => less than the config date determined by BEACONS_ALERT_DEFAULT_DATE_PLUS
        Constants.GOSchedulePeriod currentPeriod = GOConfigManager.from(context).getCurrentPeriod(BEACONS_ALERT_DEFAULT_DATE_PLUS, 0);
        // The period is computed with BEACONS_ALERT_DEFAULT_DATE_PLUS and 0 as arguments; outside
        // During no dialog is shown and the flag stays unset, so the dialog can still appear on a
        // later call.
        if (currentPeriod != Constants.GOSchedulePeriod.During) {
            return;
        }

        String title = GOTextManager.from(context).getString(106601);
        String message = GOTextManager.from(context).getString(106603);

        // Built on the activity because a dialog needs an activity window; it replaces any earlier
        // dialog held in the field.
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        // Register in beaconPreferences that first welcome beacon alert dialog is already opened, to avoid alert opening on each app open
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                beaconPreferences.edit().putBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", true).apply();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, GOTextManager.from(context).getString(106604), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Bluetooth is checked again at click time; if it is still off, the system enable
                // request is launched and this path does not start monitoring itself.
                if (!GOBeaconManager.this.isBluetoothEnable()) {
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBluetoothIntent,
                            REQUEST_CODE_ENABLE_BLUETOOTH);
                } else {
                    GOBeaconManager.this.startMonitoring();
                }
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, GOTextManager.from(context).getString(105),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only logs; the dismiss listener still records the dialog as
                        // shown, so it does not appear again.
                        Log.w(LOG_TAG, "Bluetooth not accessible; Not Monitoring");
                    }
                });
        alertDialog.show();
    }

    /**
     * Returns true when a permission or Bluetooth popup is already displayed. We can detect it by two methods
     * - If alertDialog is shown -> which means that is the custom dialog asking the user to enable Bluetooth
     * Or
     * - the location permission dialog is already displayed for the same listener
     */
    private boolean isPermissionPromptShowing(final FragmentActivity activity) {
        // && binds tighter than ||, so each pair is tested on its own: the stored dialog still
        // showing, or the stored permission listener's popup still displayed.
        return alertDialog != null && alertDialog.isShowing()
                || permissionListener != null && PermissionHelper.with(activity)
                .isSamePermissionPopupIsAlreadyDisplayed(permissionListener);

    }

}
