// Stand-in for the Kontakt.io SDK's ScanContext: a whole scan request (period, mode, activity
// check, forced scans and the iBeacon part). It keeps what its Builder is given.
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;

public final class ScanContext {

    private final ScanPeriod scanPeriod;
    private final int scanMode;
    private final ActivityCheckConfiguration activityCheckConfiguration;
    private final ForceScanConfiguration forceScanConfiguration;
    private final IBeaconScanContext iBeaconScanContext;

    private ScanContext(Builder builder) {
        this.scanPeriod = builder.scanPeriod;
        this.scanMode = builder.scanMode;
        this.activityCheckConfiguration = builder.activityCheckConfiguration;
        this.forceScanConfiguration = builder.forceScanConfiguration;
        this.iBeaconScanContext = builder.iBeaconScanContext;
    }

    @Override
    public String toString() {
        return "ScanContext(period=" + scanPeriod + ", mode=" + scanMode
                + ", activityCheck=" + activityCheckConfiguration
                + ", forceScan=" + forceScanConfiguration
                + ", iBeacon=" + iBeaconScanContext + ")";
    }

    public static final class Builder {

        private ScanPeriod scanPeriod;
        private int scanMode;
        private ActivityCheckConfiguration activityCheckConfiguration;
        private ForceScanConfiguration forceScanConfiguration;
        private IBeaconScanContext iBeaconScanContext;

        public Builder setScanPeriod(ScanPeriod scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setActivityCheckConfiguration(ActivityCheckConfiguration configuration) {
            this.activityCheckConfiguration = configuration;
            return this;
        }

        public Builder setForceScanConfiguration(ForceScanConfiguration configuration) {
            this.forceScanConfiguration = configuration;
            return this;
        }

        public Builder setIBeaconScanContext(IBeaconScanContext iBeaconScanContext) {
            this.iBeaconScanContext = iBeaconScanContext;
            return this;
        }

        public ScanContext build() {
            return new ScanContext(this);
        }
    }
}
