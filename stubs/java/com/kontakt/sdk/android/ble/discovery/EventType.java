// Stand-in for the Kontakt.io SDK's EventType: the kinds of region events the app asks for.
package com.kontakt.sdk.android.ble.discovery;

public enum EventType {
    /** The device came within range of a region's beacons. */
    SPACE_ENTERED,
    /** The device left the range of a region's beacons. */
    SPACE_ABANDONED
}
