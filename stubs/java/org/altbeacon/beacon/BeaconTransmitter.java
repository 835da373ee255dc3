// Stand-in for AltBeacon's BeaconTransmitter. Nothing goes on the air: it keeps the advertising
// mode and power level it is set to, the beacon it is asked to advertise and whether it is
// advertising (see toString).
package org.altbeacon.beacon;

import android.content.Context;

public class BeaconTransmitter {

    private final Context context;
    private final BeaconParser parser;
    private int advertiseMode;
    private int advertiseTxPowerLevel;
    private Beacon beacon;
    private boolean advertising;

    public BeaconTransmitter(Context context, BeaconParser parser) {
        this.context = context.getApplicationContext();
        this.parser = parser;
    }

    public synchronized void setAdvertiseMode(int advertiseMode) {
        this.advertiseMode = advertiseMode;
    }

    public synchronized void setAdvertiseTxPowerLevel(int advertiseTxPowerLevel) {
        this.advertiseTxPowerLevel = advertiseTxPowerLevel;
    }

    /** Advertises beacon from now on, in place of any beacon advertised before. */
    public synchronized void startAdvertising(Beacon beacon) {
        this.beacon = beacon;
        this.advertising = true;
    }

    /** Stops advertising; the last beacon is still kept. */
    public synchronized void stopAdvertising() {
        this.advertising = false;
    }

    @Override
    public synchronized String toString() {
        return "BeaconTransmitter(advertising=" + advertising + ", beacon=" + beacon
                + ", mode=" + advertiseMode + ", txPowerLevel=" + advertiseTxPowerLevel
                + ", parser=" + parser + ")";
    }
}
