/*
 * Reads the status bar height from the framework's dimension resources at run time, looking it up
 * by name.
 */
package com.allevan.android.goevent.gcframework.util;

import android.app.Activity;

/**
 * Values of the system decor that views added to the decor view have to make room for.
 */
public class GCDecorViewHack {

    /**
     * Height in pixels of the status bar, from the framework dimension; 0 when the system has
     * none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and valid resource ids are
        // positive.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
