/*
 * Logs a trace of the calling class, method and line under the tag "Colocator", but only when
 * LogSettings.level allows debug output.
 */
package net.pelvevik.androidcolocator.util;

import android.util.Log;

/**
 * Writes a debug trace of the calling method and line when LogSettings.level allows debug output.
 */
public final class Logger {

    private static final String TAG = "Colocator";

    private Logger() {
    }

    public static void log() {
        // Log priorities rise from VERBOSE (2) to DEBUG (3) and up, so the trace is written only
        // at level VERBOSE or DEBUG.
        if (LogSettings.level <= Log.DEBUG) {
            // [0] is this method, [1] its caller.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            // The stack trace is built only inside this branch, so a disabled Logger costs one
            // comparison.
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }
}
