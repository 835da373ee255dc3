// Stand-in for the Kontakt.io SDK's IBeaconDeviceEvent: an iBeacon event, its type and the region
// it happened in.
package com.kontakt.sdk.android.ble.discovery.ibeacon;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

public interface IBeaconDeviceEvent extends BluetoothDeviceEvent {

    EventType getEventType();

    IBeaconRegion getRegion();
}
