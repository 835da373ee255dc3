/*
 * Drives Bluetooth LE beacon advertising through a component registry. The settings JSON is read
 * from the app config when the manager is built and again on flush(). startStopIfNeeded() either
 * sends those settings to the advertiser or stops it. The registry and its advertiser are created
 * on the first start and kept across stops.
 */
package com.allevan.android.goevent.goframework.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.pelvevik.androidcolocator.core.ComponentRegistry;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.observer.advertiser.BluetoothAdvertiser;
import net.pelvevik.androidcolocator.util.MessageType;

/**
 * Colocator: the phone advertises itself as Bluetooth LE beacons, as described by the setting
 * "colocator_config" (the JSON of an AndroidBeaconSettings). It runs while the device can
 * advertise, Bluetooth is on and the user has not turned it off in the settings (pref
 * colocatorDisable).
 */
public class GOColocatorManager implements GOManager {

    private static final String TAG = "GOColocatorManager";
    private static final String CONFIG_KEY = "colocator_config";

    private static GOColocatorManager instance = null;

    private final Context context;
    private ComponentRegistry registry;
    /**
     * Null when the config has no entry or holds JSON that does not parse. In that case
     * isAvailable() is false and nothing is advertised.
     */
    private AndroidBeaconSettings settings;

    private GOColocatorManager(Context context) {
        this.context = context.getApplicationContext();
        loadSettings();
    }

    public static GOColocatorManager from(Context context) {
        if (instance == null) {
            instance = new GOColocatorManager(context);
        }
        return instance;
    }

    private synchronized void loadSettings() {
        // Cleared first, so a removed or broken config turns advertising off instead of keeping
        // older settings.
        settings = null;
        String json = GOConfigManager.from(context).getString(CONFIG_KEY);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // JSON that parses but lists no advertisements still counts as set; isAvailable()
            // rejects it.
            settings = new Gson().fromJson(json, AndroidBeaconSettings.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Bad colocator settings", e);
        }
    }

    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the Bluetooth system service is not available.
        return manager != null ? manager.getAdapter() : null;
    }

    /** True when there are beacons to advertise and the device can advertise. */
    public synchronized boolean isAvailable() {
        // The version is checked before the adapter is asked, since
        // isMultipleAdvertisementSupported() exists only from API level 21 (LOLLIPOP).
        if (settings == null || settings.advertisements == null || settings.advertisements.isEmpty()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isMultipleAdvertisementSupported();
    }

    private boolean isDisabledByUser() {
        // Read on every call, so the user's switch takes effect at the next startStopIfNeeded().
        return new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getBoolean(GOUtils.getColocatorDisable(), false);
    }

    private synchronized ComponentRegistry getRegistry() {
        if (registry == null) {
            registry = new ComponentRegistry();
            // The advertiser is built once, together with the registry, and is not kept in a
            // field.
            new BluetoothAdvertiser(context, registry);
        }
        return registry;
    }

    /** Starts advertising when it should run, stops it otherwise. */
    public void startStopIfNeeded(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // All four conditions must hold. Bluetooth turned off, the user's switch, or settings
        // without beacons all lead to stop().
        if (isAvailable() && !isDisabledByUser() && adapter != null && adapter.isEnabled()) {
            // The settings are sent on every call while running, so reloaded settings reach the
            // advertiser at the next call.
            getRegistry().sendMessage(MessageType.BT_SETTINGS_MESSAGE, settings);
        } else {
            stop();
        }
    }

    /** Stops advertising; empty settings make the next start apply its settings again. */
    public synchronized void stop() {
        // Nothing to stop before the first start, since the registry is created only there.
        if (registry != null) {
            // Empty settings are sent first, then the stop message, in this order.
            registry.sendMessage(MessageType.BT_SETTINGS_MESSAGE, new AndroidBeaconSettings());
            registry.sendMessage(MessageType.STOP_ALL, null);
        }
    }

    /** Settings may have changed. */
    @Override
    public void flush(Context context) {
        // Only reloads the settings. Advertising keeps its current settings until
        // startStopIfNeeded() runs again.
        loadSettings();
    }
}
