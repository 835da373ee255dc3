// Stand-in for the Kontakt.io SDK's ForceScanConfiguration (periodic restarts of a long scan).
// Only the MINIMAL preset is named by the app; the stand-in scanner reports only the events handed
// to it, so the preset carries no values.
package com.kontakt.sdk.android.ble.configuration;

public final class ForceScanConfiguration {

    public static final ForceScanConfiguration MINIMAL = new ForceScanConfiguration();

    private ForceScanConfiguration() {
    }
}
