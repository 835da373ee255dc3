/*
 * A mutable value describing one beacon, built from nullable boxed fields. Two advertisements are
 * equal only when all seven fields match, and Identifier and EID are compared through their own
 * equals.
 */
package net.pelvevik.androidcolocator.messaging;

import java.util.Objects;

/**
 * One beacon the device advertises: a fixed iBeacon identifier or a rotating EID, its transmit
 * power and frequency, and an optional on/off cycle (milliseconds) aligned on startTime (epoch
 * milliseconds).
 */
public final class BeaconAdvertisement {

    /**
     * Transmit power levels, lowest first.
     */
    public enum Power {
        ULTRALOW_POWER,
        LOW_POWER,
        MEDIUM_POWER,
        HIGH_POWER
    }

    /**
     * Advertising frequency levels, lowest first.
     */
    public enum Frequency {
        LOW_FREQUENCY,
        BALANCED_FREQUENCY,
        HIGH_FREQUENCY
    }

    /**
     * iBeacon identifier: proximity UUID, and major / minor (0 when absent).
     */
    public static final class Identifier {

        /**
         * Kept as text and compared as a string, so the same UUID in a different letter case is
         * unequal.
         */
        public String UUID;
        /**
         * Boxed, so null and 0 differ: Identifier(u, null, null) is not equal to Identifier(u, 0,
         * 0).
         */
        public Integer major;
        public Integer minor;

        public Identifier() {
        }

        public Identifier(String UUID, Integer major, Integer minor) {
            this.UUID = UUID;
            this.major = major;
            this.minor = minor;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Identifier)) return false;
            Identifier other = (Identifier) o;
            return Objects.equals(UUID, other.UUID) && Objects.equals(major, other.major) && Objects.equals(minor, other.minor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(UUID, major, minor);
        }
    }

    public Identifier identifier;
    public EID eid;
    public Power power;
    public Frequency frequency;
    /**
     * A null period means the field was not set.
     */
    public Long onPeriod;
    public Long offPeriod;
    public Long startTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconAdvertisement)) return false;
        BeaconAdvertisement other = (BeaconAdvertisement) o;
        return Objects.equals(identifier, other.identifier)
                && Objects.equals(eid, other.eid)
                && power == other.power
                && frequency == other.frequency
                && Objects.equals(onPeriod, other.onPeriod)
                && Objects.equals(offPeriod, other.offPeriod)
                && Objects.equals(startTime, other.startTime);
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals. Changing a field after the object is stored in
        // a hash set or as a map key changes its hash.
        return Objects.hash(identifier, eid, power, frequency, onPeriod, offPeriod, startTime);
    }
}
