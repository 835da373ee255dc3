// Stand-in for the Kontakt.io SDK's OnServiceReadyListener: told whether the proximity manager
// could connect to its scanning service.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {

    void onServiceReady();

    void onConnectionFailure();
}
