/*
 * The one place the colocator reads the wall clock.
 */
package net.pelvevik.androidcolocator.util;

import android.content.Context;

/**
 * Wall-clock time of the colocator, in milliseconds since the epoch.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static long currentTime(Context context) {
        // The context is not used; the result is the system clock in epoch milliseconds.
        return System.currentTimeMillis();
    }
}
