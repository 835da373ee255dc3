/*
 * Static checks that read the build configuration and the class path, to pick the server hosts and
 * to detect screenshot runs.
 */
package com.allevan.android.goevent.goframework.util;

import com.allevan.android.goevent.BuildConfig;

/**
 * Build-time switches of the app.
 */
public class Build {

    /**
     * SERVER_MODE 0 targets the production hosts; any other value the preprod ones.
     */
    public static boolean isServerProductionMode() {
        return BuildConfig.SERVER_MODE == 0;
    }

    /**
     * True when the app runs under fastlane screengrab, whose class is then on the class path.
     */
    public static boolean isScreengrabMode() {
        try {
            // Class.forName also initializes the class when it is found. Nothing is cached, so
            // each call repeats the lookup.
            Class.forName("tools.fastlane.screengrab.Screengrab");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
