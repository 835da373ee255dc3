// Stand-in for the Kontakt.io SDK's ActivityCheckConfiguration (how the scanner decides that a
// beacon went silent). Only the MINIMAL preset is named by the app; the stand-in scanner reports
// only the events handed to it, so the preset carries no values.
package com.kontakt.sdk.android.ble.configuration;

public final class ActivityCheckConfiguration {

    public static final ActivityCheckConfiguration MINIMAL = new ActivityCheckConfiguration();

    private ActivityCheckConfiguration() {
    }
}
