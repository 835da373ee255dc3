// Stand-in for the Kontakt.io SDK's ScanContext: a whole scan request (period, mode, activity
// check, forced scans and the iBeacon part). The stand-in scanner only needs that there is one, so
// what its Builder is given is dropped.
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;

public final class ScanContext {

    private ScanContext() {
    }

    public static final class Builder {

        public Builder setScanPeriod(ScanPeriod scanPeriod) {
            return this;
        }

        public Builder setScanMode(int scanMode) {
            return this;
        }

        public Builder setActivityCheckConfiguration(ActivityCheckConfiguration configuration) {
            return this;
        }

        public Builder setForceScanConfiguration(ForceScanConfiguration configuration) {
            return this;
        }

        public Builder setIBeaconScanContext(IBeaconScanContext iBeaconScanContext) {
            return this;
        }

        public ScanContext build() {
            return new ScanContext();
        }
    }
}
