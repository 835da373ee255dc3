// Stand-in for AltBeacon's BeaconTransmitter. Nothing goes on the air: its settings and the
// beacons it is asked to advertise are dropped.
package org.altbeacon.beacon;

import android.content.Context;

public class BeaconTransmitter {

    public BeaconTransmitter(Context context, BeaconParser parser) {
    }

    public void setAdvertiseMode(int advertiseMode) {
    }

    public void setAdvertiseTxPowerLevel(int advertiseTxPowerLevel) {
    }

    public void startAdvertising(Beacon beacon) {
    }

    public void stopAdvertising() {
    }
}
