// Stand-in for the Kontakt.io SDK's BluetoothDeviceEvent: the type of the events a proximity
// manager reports to its listeners.
package com.kontakt.sdk.android.ble.discovery;

public interface BluetoothDeviceEvent {
}
