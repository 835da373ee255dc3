/*
 * A value wrapper around the list of beacons to advertise. Equality and the hash follow
 * List.equals, which compares each element with BeaconAdvertisement.equals in order.
 */
package net.pelvevik.androidcolocator.messaging;

import java.util.List;
import java.util.Objects;

/**
 * The set of beacons to advertise, sent to BluetoothAdvertiser as a BT_SETTINGS_MESSAGE. Two
 * settings with the same advertisements are equal, so resending them changes nothing.
 */
public final class AndroidBeaconSettings {

    /**
     * May be null, and two settings with null lists are equal.
     */
    public List<BeaconAdvertisement> advertisements;

    /**
     * Leaves the advertisement list null.
     */
    public AndroidBeaconSettings() {
    }

    public AndroidBeaconSettings(List<BeaconAdvertisement> advertisements) {
        this.advertisements = advertisements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AndroidBeaconSettings)) return false;
        // Order counts: the same advertisements in a different order make the settings unequal.
        return Objects.equals(advertisements, ((AndroidBeaconSettings) o).advertisements);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(advertisements);
    }
}
