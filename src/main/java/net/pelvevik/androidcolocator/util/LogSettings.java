/*
 * A global setting for the lowest log priority the colocator writes.
 */
package net.pelvevik.androidcolocator.util;

import android.util.Log;

/**
 * Lowest android.util.Log priority the colocator writes; the default keeps only warnings and
 * errors.
 */
public final class LogSettings {

    /**
     * A mutable static that anyone can set; lowering it to Log.DEBUG or Log.VERBOSE turns on
     * Logger's traces.
     */
    public static int level = Log.WARN;

    private LogSettings() {
    }
}
