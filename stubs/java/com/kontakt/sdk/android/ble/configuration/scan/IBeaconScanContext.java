// Stand-in for the Kontakt.io SDK's IBeaconScanContext: the iBeacon part of a scan request, the
// regions to watch and the event types wanted. It keeps what its Builder is given.
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class IBeaconScanContext {

    private final List<IBeaconRegion> regions;
    private final List<EventType> eventTypes;

    private IBeaconScanContext(Builder builder) {
        this.regions = Collections.unmodifiableList(new ArrayList<>(builder.regions));
        this.eventTypes = Collections.unmodifiableList(new ArrayList<>(builder.eventTypes));
    }

    @Override
    public String toString() {
        return "IBeaconScanContext(regions=" + regions + ", eventTypes=" + eventTypes + ")";
    }

    public static final class Builder {

        private final List<IBeaconRegion> regions = new ArrayList<>();
        private final List<EventType> eventTypes = new ArrayList<>();

        public Builder setIBeaconRegions(Collection<IBeaconRegion> regions) {
            this.regions.clear();
            this.regions.addAll(regions);
            return this;
        }

        public Builder setEventTypes(Collection<EventType> eventTypes) {
            this.eventTypes.clear();
            this.eventTypes.addAll(eventTypes);
            return this;
        }

        public IBeaconScanContext build() {
            return new IBeaconScanContext(this);
        }
    }
}
