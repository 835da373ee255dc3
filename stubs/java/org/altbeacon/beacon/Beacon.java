// Stand-in for AltBeacon's Beacon: a beacon to advertise. Since the stand-in BeaconTransmitter
// advertises nothing, the identifiers and fields its Builder is given are dropped.
package org.altbeacon.beacon;

import java.util.List;

public class Beacon {

    private Beacon() {
    }

    public static class Builder {

        /**
         * Ids are not parsed here; AltBeacon's builder rejects an unparseable id with
         * IllegalArgumentException.
         */
        public Builder setId1(String id1) {
            return this;
        }

        public Builder setId2(String id2) {
            return this;
        }

        public Builder setId3(String id3) {
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            return this;
        }

        public Builder setTxPower(int txPower) {
            return this;
        }

        public Builder setDataFields(List<Long> dataFields) {
            return this;
        }

        public Beacon build() {
            return new Beacon();
        }
    }
}
