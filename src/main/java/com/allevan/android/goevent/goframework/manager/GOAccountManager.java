/*
 * Keeps the user's login data and favourite-sharing flag in secure shared preferences, and decides
 * when to start the favourites sync service. Login stores the user JSON, and the back end's user
 * project id is stored after it. Logging off removes both, plus the sharing flag. Favourite
 * changes and flush() only change in-memory state. The sync starts only from update(), which reads
 * and stamps that state under the instance lock.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account on the app's back end, opened with Facebook: the user JSON sent as the
 * login token ({"facebook_id", "facebook_token"}), the user project id (upid) the back end
 * answers, and favourite sharing. update() starts the favourites sync (FavoritesSyncService,
 * which logs in through GOAccountService) when the setting "feature_fav_sync" is on and the user
 * is connected: at once after a favourite changed, else at most every SYNC_INTERVAL.
 */
public class GOAccountManager implements GOManager {

    private static final String TAG = "GOAccountManager";
    private static final String USER_PROJECT_ID_KEY = "gc_user_project_id_fetedelhumanite-2019";
    /**
     * Thirty Time.GD_MINUTE units between unforced syncs, compared against differences of
     * System.currentTimeMillis().
     */
    private static final long SYNC_INTERVAL = 30 * Time.GD_MINUTE;

    private static GOAccountManager instance = null;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Held in memory only. It is set by onFavoriteChange and cleared when a sync starts or on
     * log-off, so it does not survive a process restart.
     */
    private boolean favoritesChanged = false;
    /**
     * 0 means no sync yet in this process, so the first update() passes the interval check.
     */
    private long lastSyncTime = 0;

    private GOAccountManager(Context context) {
        // The application context is kept, so the singleton does not hold on to a screen.
        this.context = context.getApplicationContext();
        this.preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, this.context);
    }

    public static GOAccountManager from(Context context) {
        if (instance == null) {
            instance = new GOAccountManager(context);
        }
        return instance;
    }

    /*
     * User
     */

    /** Keeps the Facebook user of the session, as the JSON sent to log in. */
    public void setFacebookUserId(String facebookUserId, String facebookToken) {
        JSONObject user = new JSONObject();
        try {
            user.put("facebook_id", facebookUserId);
            user.put("facebook_token", facebookToken);
        } catch (JSONException e) {
            // The JSON is still stored below, with whatever fields were put before the failure.
            Log.e(TAG, "Cannot build the user JSON", e);
        }
        preferences.edit().putString(GOUtils.getGcUser(), user.toString()).apply();
    }

    /** The user JSON, null when no Facebook user is known. */
    public String getGCUserJSON() {
        return preferences.getString(GOUtils.getGcUser(), null);
    }

    public void setUserProjectId(int upid) {
        preferences.edit().putInt(USER_PROJECT_ID_KEY, upid).apply();
    }

    /** The user project id given by the back end at login, -1 before. */
    public int getUserProjectId() {
        return preferences.getInt(USER_PROJECT_ID_KEY, -1);
    }

    /** Forgets the user and the account. */
    public synchronized void onFacebookLoggedOff() {
        // A single apply(), so the three keys are removed together.
        preferences.edit()
                .remove(GOUtils.getGcUser())
                .remove(USER_PROJECT_ID_KEY)
                .remove(GOUtils.getShareFavoritesKey())
                .apply();
        favoritesChanged = false;
        // Reset so that the first update() after a new login syncs without waiting for the
        // interval.
        lastSyncTime = 0;
    }

    /*
     * Favourite sharing
     */

    public boolean isFavoriteSharingActivated() {
        return preferences.getBoolean(GOUtils.getShareFavoritesKey(), false);
    }

    /** Keeps the sharing state the back end reported. */
    public void setFavoriteSharingEnable(boolean enable) {
        preferences.edit().putBoolean(GOUtils.getShareFavoritesKey(), enable).apply();
    }

    /** The user turns sharing on or off; with sync, the back end is told right away. */
    public void enableFavoriteSharing(boolean enable, boolean sync) {
        // The flag is stored first, so the forced sync sees the new value.
        setFavoriteSharingEnable(enable);
        if (sync) {
            // Even when forced, the sync is still subject to the one-GD_MINUTE guard in
            // update(boolean).
            update(true);
        }
    }

    /*
     * Sync
     */

    public synchronized void onFavoriteChange(int id, int type, boolean added) {
        // Only the flag is kept; the id, type and direction of the change are not stored.
        favoritesChanged = true;
    }

    public void update() {
        update(false);
    }

    /**
     * Starts the favourites sync if it is on and the user connected: when forced or after a
     * favourite changed, else when the last sync is older than SYNC_INTERVAL.
     */
    public void update(boolean force) {
        // These checks run outside the lock. With the feature off or no Facebook session, nothing
        // changes, and a pending change stays flagged for a later call.
        if (!GOConfigManager.from(context).getBoolean("feature_fav_sync") || !GOFacebook.from(context).isConnected()) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            // Unforced, with nothing changed: skip while the last sync is recent. For example, a
            // last sync 10 GD_MINUTE ago is under the 30 of SYNC_INTERVAL, so nothing starts.
            if (!force && !favoritesChanged && now - lastSyncTime < SYNC_INTERVAL) {
                return;
            }
            // Forced, with nothing changed: still skip within one GD_MINUTE of the last sync, so
            // repeated toggles start at most one sync per GD_MINUTE. A pending change always
            // passes both checks.
            if (force && !favoritesChanged && now - lastSyncTime < Time.GD_MINUTE) {
                return;
            }
            favoritesChanged = false;
            // The time is stamped before the service starts, so if that sync fails, the next one
            // waits for a change, a force or the interval.
            lastSyncTime = now;
        }
        // Started outside the lock; the service does the back-end work.
        context.startService(new Intent(context, FavoritesSyncService.class));
    }

    /** The next update() syncs. */
    @Override
    public synchronized void flush(Context context) {
        // favoritesChanged is left as it is; only the interval check is cleared.
        lastSyncTime = 0;
    }
}
