// Stand-in for AltBeacon's BeaconParser, which tells a transmitter how to lay out a beacon's
// fields. The stand-in BeaconTransmitter lays out nothing, so the layout is dropped.
package org.altbeacon.beacon;

public class BeaconParser {

    /**
     * Any layout string is accepted here; AltBeacon's BeaconParser throws a BeaconLayoutException
     * for a layout it cannot parse.
     */
    public BeaconParser setBeaconLayout(String beaconLayout) {
        return this;
    }
}
