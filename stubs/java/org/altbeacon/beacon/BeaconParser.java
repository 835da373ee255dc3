// Stand-in for AltBeacon's BeaconParser: it keeps the beacon layout it is given, which tells a
// transmitter how to lay out a beacon's fields.
package org.altbeacon.beacon;

public class BeaconParser {

    private String beaconLayout;

    public BeaconParser setBeaconLayout(String beaconLayout) {
        this.beaconLayout = beaconLayout;
        return this;
    }

    @Override
    public String toString() {
        return "BeaconParser(layout=" + beaconLayout + ")";
    }
}
