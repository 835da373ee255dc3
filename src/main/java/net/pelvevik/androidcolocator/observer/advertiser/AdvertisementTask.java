/*
 * Holds one scheduled beacon advertisement for the Bluetooth advertiser: its transmitter, the
 * beacon built from its settings, its on/off periods, an optional startTime that anchors the
 * cycle, and the settings entry it came from.
 */
package net.pelvevik.androidcolocator.observer.advertiser;

import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

public final class AdvertisementTask {

    final BeaconTransmitter transmitter;
    final Beacon beacon;
    final Long onPeriod;
    final Long offPeriod;
    final Long startTime;
    /**
     * Set by ON and OFF triggers, so that a trigger never starts a running transmitter or stops an
     * idle one.
     */
    boolean isAdvertising = false;
    long lastStartTime;
    final BeaconAdvertisement advertisement;

    public AdvertisementTask(final BeaconTransmitter transmitter, final Beacon beacon, final Long onPeriod, final Long offPeriod, final Long startTime, BeaconAdvertisement adv) {
        this.transmitter = transmitter;
        this.beacon = beacon;
        this.onPeriod = onPeriod;
        this.offPeriod = offPeriod;
        this.startTime = startTime;
        this.advertisement = adv;
    }
}
