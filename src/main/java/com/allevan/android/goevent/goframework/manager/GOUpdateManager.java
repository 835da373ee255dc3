/*
 * Guards the start of the update service with two pieces of state. updating blocks a new start
 * until the service calls onUpdateEnded, and lastUpdateTime spaces starts by UPDATE_INTERVAL.
 * update, onUpdateEnded and flush are all synchronized on the singleton.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.Time;

/**
 * Starts the over-the-air update (GOUpdateService) and tells the installed data versions.
 * update() is called on every fragment resume; a check runs at most every ten minutes, and never
 * twice at once.
 */
public class GOUpdateManager implements GOManager {

    private static final long UPDATE_INTERVAL = 10 * Time.GD_MINUTE;

    private static GOUpdateManager instance = null;

    private final Context context;
    private boolean updating = false;
    /**
     * A value of 0 means no check has run yet, so the first update() always starts one.
     */
    private long lastUpdateTime = 0;

    private GOUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GOUpdateManager from(Context context) {
        if (instance == null) {
            instance = new GOUpdateManager(context);
        }
        return instance;
    }

    public synchronized void update() {
        long now = System.currentTimeMillis();
        // If a check started at time t, a call at t plus five minutes returns here. A call at t
        // plus ten minutes starts a new check, provided the previous one has ended.
        if (updating || now - lastUpdateTime < UPDATE_INTERVAL) {
            return;
        }
        updating = true;
        // Stored when the check starts, not when it ends, so the interval is counted from the
        // start.
        lastUpdateTime = now;
        try {
            context.startService(GOUpdateService.newIntent(context));
        } catch (IllegalStateException e) {
            // The app is in the background, where services cannot be started: the next resume
            // tries again.
            updating = false;
            lastUpdateTime = 0;
        }
    }

    /** Called by GOUpdateService when a check is over, whatever its result. */
    public synchronized void onUpdateEnded() {
        updating = false;
    }

    /** Version of the schedule database in use (0 before the first download). */
    public int getCurrentDatabaseVersion() {
        return GOSQLiteProvider.getInstance(context).getDatabaseVersion();
    }

    /** Version of the downloaded data (texts, design images). */
    public int getCurrentImagesVersion() {
        return GOUpdateService.getImagesVersion(context);
    }

    /**
     * Lets the next update() check again right away, for instance after a language change.
     */
    @Override
    public synchronized void flush(Context context) {
        // updating is left as it is, so a running check still blocks a new one.
        lastUpdateTime = 0;
    }
}
