// Stand-in for the Kontakt.io SDK's ScanPeriod: the active and passive durations, in
// milliseconds, of a scan cycle. The stand-in scanner has no cycle, so the values are dropped.
package com.kontakt.sdk.android.ble.configuration;

public final class ScanPeriod {

    public ScanPeriod(long activePeriod, long passivePeriod) {
    }
}
