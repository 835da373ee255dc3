/*
 * Runs one raw query on the schedule database off the main thread and caches the resulting cursor
 * across starts. onStartLoading redelivers the cached cursor and reloads only when content changed
 * or nothing is cached. deliverResult swaps in each new cursor and closes the replaced one, and
 * onReset closes the last one, unless autoclose was turned off.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;

/**
 * Loader running a raw query on the schedule database in the background. The ##SORT_ORDER##
 * placeholder of the query is replaced by the given sort order.
 */
public class GOSQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private static final String TAG = "GOSQLiteCursorLoader";

    private final String query;
    /**
     * Optional: when null, the query runs as given.
     */
    private final String sortOrder;
    private final String[] selectionArgs;

    private Cursor cursor;
    /**
     * Governs every close this loader makes: replaced, canceled and reset cursors alike.
     */
    private boolean autocloseOnReset = true;

    public GOSQLiteCursorLoader(Context context, String query, String sortOrder, String[] selectionArgs) {
        super(context);
        this.query = query;
        this.sortOrder = sortOrder;
        this.selectionArgs = selectionArgs;
    }

    /**
     * When false, the cursors handed to the callbacks are left open on reset or replacement, for
     * callers that close them themselves.
     */
    public void setAutocloseOnReset(boolean autocloseOnReset) {
        this.autocloseOnReset = autocloseOnReset;
    }

    public String getQuery() {
        if (sortOrder != null) {
            return GCSQLiteUtils.sqliteRequestsFormat(query, null, sortOrder);
        }
        return query;
    }

    /**
     * Returns null when there is no query or it fails; the callbacks report that as a load error.
     */
    @Override
    public Cursor loadInBackground() {
        if (query == null) {
            return null;
        }
        try {
            // getQuery() fills ##SORT_ORDER## when a sort order was given, and selectionArgs bind
            // the query's ? in order.
            Cursor result = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(getQuery(), selectionArgs);
            // Fills the cursor window here, in the background, rather than on first use.
            result.getCount();
            return result;
        } catch (SQLException e) {
            Log.e(TAG, "Query failed: " + getQuery(), e);
            return null;
        }
    }

    @Override
    public void deliverResult(Cursor data) {
        // A result arriving after a reset is not kept, only closed if allowed.
        if (isReset()) {
            closeIfAllowed(data);
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // When the same cursor is delivered again, as onStartLoading does, it must not be closed.
        if (old != null && old != data) {
            closeIfAllowed(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // takeContentChanged also clears the flag, so one change causes one reload.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels a running load; its result then goes to onCanceled.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        closeIfAllowed(data);
    }

    @Override
    protected void onReset() {
        // Stops first, then releases the cached cursor so that a later start queries again.
        super.onReset();
        onStopLoading();
        closeIfAllowed(cursor);
        cursor = null;
    }

    private void closeIfAllowed(Cursor data) {
        if (autocloseOnReset && data != null && !data.isClosed()) {
            data.close();
        }
    }
}
