// Stand-in for Crashlytics (Fabric crash reporting). It sends nothing: the user identifier, the
// custom keys and the logged exceptions it is given are kept in memory (see toString).
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    private static final Object LOCK = new Object();
    private static String userIdentifier;
    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    private static final List<Throwable> LOGGED_EXCEPTIONS = new ArrayList<>();

    /** The kit handed to Fabric.with. */
    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        synchronized (LOCK) {
            userIdentifier = identifier;
        }
    }

    /** Sets a custom key; setting it again replaces its value. */
    public static void setString(String key, String value) {
        synchronized (LOCK) {
            KEYS.put(key, value);
        }
    }

    /** Records a caught exception (a non-fatal report). */
    public static void logException(Throwable throwable) {
        synchronized (LOCK) {
            LOGGED_EXCEPTIONS.add(throwable);
        }
    }

    @Override
    public String toString() {
        synchronized (LOCK) {
            return "Crashlytics(user=" + userIdentifier + ", keys=" + KEYS
                    + ", loggedExceptions=" + LOGGED_EXCEPTIONS + ")";
        }
    }
}
