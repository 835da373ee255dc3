// Stand-in for the Kontakt.io SDK's ProximityManager. There is no Bluetooth scanning behind it:
// initializeScan "connects" at once and starts a scan, disconnect stops it, and the only beacon
// events it reports are the ones handed to deliverEvent while it scans, which go to every
// attached listener.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProximityManager implements ProximityManagerContract {

    private final List<ProximityListener> listeners = new CopyOnWriteArrayList<>();

    private boolean connected;

    private boolean scanning;

    public ProximityManager(Context context) {
    }

    /**
     * Without a scan context there is nothing to scan for, and the connection fails. Otherwise a
     * scan already running is stopped, the manager connects, readyListener hears it (and usually
     * attaches its listeners), and the new scan starts.
     */
    @Override
    public void initializeScan(ScanContext scanContext, OnServiceReadyListener readyListener) {
        if (scanContext == null) {
            readyListener.onConnectionFailure();
            return;
        }
        stopScan();
        synchronized (this) {
            connected = true;
        }
        readyListener.onServiceReady();
        startScan();
    }

    @Override
    public void attachListener(ProximityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void detachListener(ProximityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        stopScan();
        synchronized (this) {
            connected = false;
        }
    }

    /**
     * Hands a beacon event to the manager, as the scanner would on detecting it. It reaches the
     * attached listeners only while a scan runs; returns whether it was reported.
     */
    public boolean deliverEvent(BluetoothDeviceEvent event) {
        synchronized (this) {
            if (!scanning) {
                return false;
            }
        }
        for (ProximityListener listener : listeners) {
            listener.onEvent(event);
        }
        return true;
    }

    private void startScan() {
        synchronized (this) {
            if (!connected || scanning) {
                return;
            }
            scanning = true;
        }
        for (ProximityListener listener : listeners) {
            listener.onScanStart();
        }
    }

    private void stopScan() {
        synchronized (this) {
            if (!scanning) {
                return;
            }
            scanning = false;
        }
        for (ProximityListener listener : listeners) {
            listener.onScanStop();
        }
    }

    /** Receives a proximity manager's scan starts and stops and the events it reports. */
    public interface ProximityListener {

        void onEvent(BluetoothDeviceEvent event);

        void onScanStart();

        void onScanStop();
    }
}
