package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Common interface of the application managers. GoeventApplication keeps them in a list and
 * flushes them all, in order, when the data they hold must be reloaded (language change, OTA).
 */
public interface GOManager {

    /**
     * Drops what the manager loaded or cached so it is read again from the current data.
     */
    void flush(Context context);
}
