// Stand-in for the Kontakt.io SDK's ScanPeriod: the active and passive durations, in
// milliseconds, of a scan cycle. It keeps the two values it is built with.
package com.kontakt.sdk.android.ble.configuration;

public final class ScanPeriod {

    private final long activePeriod;
    private final long passivePeriod;

    public ScanPeriod(long activePeriod, long passivePeriod) {
        this.activePeriod = activePeriod;
        this.passivePeriod = passivePeriod;
    }

    @Override
    public String toString() {
        return "ScanPeriod(active=" + activePeriod + " ms, passive=" + passivePeriod + " ms)";
    }
}
