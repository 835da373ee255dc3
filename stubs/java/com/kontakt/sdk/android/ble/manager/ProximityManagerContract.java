// Stand-in for the Kontakt.io SDK's ProximityManagerContract: what the app does with a proximity
// manager (connect and scan, attach and detach listeners, disconnect).
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;

public interface ProximityManagerContract {

    /** Connects, tells readyListener the outcome, then starts scanning with scanContext. */
    void initializeScan(ScanContext scanContext, OnServiceReadyListener readyListener);

    void attachListener(ProximityManager.ProximityListener listener);

    void detachListener(ProximityManager.ProximityListener listener);

    boolean isConnected();

    /** Stops scanning and disconnects. */
    void disconnect();
}
