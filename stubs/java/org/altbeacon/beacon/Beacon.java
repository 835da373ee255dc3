// Stand-in for AltBeacon's Beacon: the identifiers and fields of a beacon to advertise. It carries
// what its Builder is given.
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Beacon {

    private final String id1;
    private final String id2;
    private final String id3;
    private final int manufacturer;
    private final int txPower;
    private final List<Long> dataFields;

    private Beacon(Builder builder) {
        this.id1 = builder.id1;
        this.id2 = builder.id2;
        this.id3 = builder.id3;
        this.manufacturer = builder.manufacturer;
        this.txPower = builder.txPower;
        this.dataFields = Collections.unmodifiableList(new ArrayList<>(builder.dataFields));
    }

    /** For example "id1: 2f234454-... id2: 1 id3: 2 manufacturer: 0x004c txPower: -59". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("id1: ").append(id1);
        if (id2 != null) {
            text.append(" id2: ").append(id2);
        }
        if (id3 != null) {
            text.append(" id3: ").append(id3);
        }
        text.append(" manufacturer: ").append(String.format(Locale.US, "0x%04x", manufacturer));
        text.append(" txPower: ").append(txPower);
        if (!dataFields.isEmpty()) {
            text.append(" data: ").append(dataFields);
        }
        return text.toString();
    }

    public static class Builder {

        private String id1;
        private String id2;
        private String id3;
        private int manufacturer;
        private int txPower;
        private final List<Long> dataFields = new ArrayList<>();

        public Builder setId1(String id1) {
            this.id1 = id1;
            return this;
        }

        public Builder setId2(String id2) {
            this.id2 = id2;
            return this;
        }

        public Builder setId3(String id3) {
            this.id3 = id3;
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setTxPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder setDataFields(List<Long> dataFields) {
            this.dataFields.clear();
            this.dataFields.addAll(dataFields);
            return this;
        }

        public Beacon build() {
            return new Beacon(this);
        }
    }
}
