// Stand-in for the Kontakt.io SDK's BeaconRegion: an iBeacon region given by its proximity UUID,
// major and minor. Regions built from the same three values are equal, which is how an event's
// region is matched to a configured one.
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.UUID;

public final class BeaconRegion implements IBeaconRegion {

    private final UUID proximity;
    private final int major;
    private final int minor;

    private BeaconRegion(Builder builder) {
        this.proximity = builder.proximity;
        this.major = builder.major;
        this.minor = builder.minor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BeaconRegion)) {
            return false;
        }
        BeaconRegion region = (BeaconRegion) other;
        return major == region.major && minor == region.minor
                && (proximity == null ? region.proximity == null : proximity.equals(region.proximity));
    }

    @Override
    public int hashCode() {
        int hash = proximity == null ? 0 : proximity.hashCode();
        hash = 31 * hash + major;
        return 31 * hash + minor;
    }

    @Override
    public String toString() {
        return "BeaconRegion(" + proximity + ", major=" + major + ", minor=" + minor + ")";
    }

    public static final class Builder {

        private UUID proximity;
        private int major;
        private int minor;

        public Builder setProximity(UUID proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder setMajor(int major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(int minor) {
            this.minor = minor;
            return this;
        }

        public BeaconRegion build() {
            return new BeaconRegion(this);
        }
    }
}
