// Stand-in for Crashlytics (Fabric crash reporting). It sends nothing and keeps nothing of the
// user identifier, custom keys and exceptions it is given.
package com.crashlytics.android;

public class Crashlytics {

    /** The kit handed to Fabric.with. */
    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    /** Records a caught exception (a non-fatal report). */
    public static void logException(Throwable throwable) {
    }
}
