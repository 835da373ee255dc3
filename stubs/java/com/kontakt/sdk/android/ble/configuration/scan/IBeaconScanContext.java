// Stand-in for the Kontakt.io SDK's IBeaconScanContext: the iBeacon part of a scan request, the
// regions to watch and the event types wanted. The stand-in scanner reports only the events
// handed to it, so what its Builder is given is dropped.
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.Collection;

public final class IBeaconScanContext {

    private IBeaconScanContext() {
    }

    public static final class Builder {

        public Builder setIBeaconRegions(Collection<IBeaconRegion> regions) {
            return this;
        }

        public Builder setEventTypes(Collection<EventType> eventTypes) {
            return this;
        }

        public IBeaconScanContext build() {
            return new IBeaconScanContext();
        }
    }
}
