/*
 * Turns a subclass's schedule query into a list of rows for its listeners. run() restarts the
 * activity's loader, and onCreateLoader builds the query from the current tag formatter and sort
 * order, so changing either takes effect only on the next run(). LoaderManager calls
 * onLoadFinished on the main thread. It reads the cursor into GODatabaseHashMap rows, marks
 * section headers and the smart index from the sort order, and closes the cursor. onDataReady then
 * posts the rows to every listener. A null or closed cursor reports an error instead.
 */
package com.allevan.android.goevent.goframework.provider;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.ArrayList;

/**
 * Loads the rows of a schedule list in the background. The subclass gives the query; its
 * ##TAG_FILTER## is filled with the condition of the tag formatter and its ##SORT_ORDER## with the
 * chosen sort order. Each row becomes a GODatabaseHashMap; the first row of each section of the
 * sort order carries the section title under GOAdSimpleArrayAdapter.KEY_HEADER, and the row the
 * list opens on is getSmartIndex().
 */
public abstract class DataProvider implements LoaderManager.LoaderCallbacks<Cursor>, Runnable {

    /**
     * Both callbacks arrive on the main thread; onDataLoaded comes through the handler post in
     * onDataReady.
     */
    public interface DataProviderListener {
        void onDataLoaded(ArrayList<GOUtils.BaseType> data);

        void onDataLoadedWithError();
    }

    private final FragmentActivity activity;
    /**
     * Every loop over the listeners iterates over a copy, so a listener may add or remove
     * listeners from inside its callback.
     */
    private final ArrayList<DataProviderListener> listeners = new ArrayList<>();
    /**
     * Queues the delivery of rows on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AbstractScheduleTagFormatter tagFormatter;
    private GOSortOrderView.GOSortOrderItem sortOrder;
    /**
     * Replaced on every successful load; it is 0 when there is no sort order.
     */
    private int smartIndex = 0;

    public DataProvider(FragmentActivity activity, DataProviderListener listener) {
        this.activity = activity;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** The query, with its ##TAG_FILTER## and ##SORT_ORDER## placeholders. */
    public abstract String getRequest();

    /** Id of the loader in the activity's LoaderManager. */
    public abstract int getLoaderId();

    /** Object type of the rows whose query has no ObjectType column. */
    public abstract int getDefaultObjectType();

    /**
     * True when ##TAG_FILTER## sits inside the WHERE condition of the query. getFormattedRequest
     * finds that out itself (GCSQLiteUtils.sqliteRequestsFormat); a first-commit override remains.
     */
    protected boolean getTagFormatterInWhereCondition() {
        return false;
    }

    /** False while the query cannot be built yet; run() then does nothing. */
    protected boolean loaderInfoIsValid() {
        return activity != null;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void addListener(DataProviderListener listener) {
        // A listener added twice is kept once, so it is not called twice per load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataProviderListener listener) {
        listeners.remove(listener);
    }

    public AbstractScheduleTagFormatter getTagFormatter() {
        return tagFormatter;
    }

    public void setTagFormatter(AbstractScheduleTagFormatter tagFormatter) {
        // Read only when the loader is created, so call run() after setting it to reload with the
        // new filter.
        this.tagFormatter = tagFormatter;
    }

    public GOSortOrderView.GOSortOrderItem getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        // Also read only in onCreateLoader and onLoadFinished, so run() is needed for it to take
        // effect.
        this.sortOrder = sortOrder;
    }

    /** Position of the row the list opens on, in the last loaded data. */
    public int getSmartIndex() {
        return smartIndex;
    }

    /** The query with its placeholders filled. */
    protected String getFormattedRequest() {
        // The sort expression is passed only when a sort order is set; otherwise GCSQLiteUtils
        // gets null for it, as it does for a null formatter.
        return GCSQLiteUtils.sqliteRequestsFormat(getRequest(), tagFormatter, sortOrder != null ? sortOrder.mSqlSortExpression : null);
    }

    /** (Re)loads the data. */
    @Override
    public void run() {
        if (loaderInfoIsValid()) {
            // restartLoader drops any existing loader with this id and runs onCreateLoader again,
            // so the query is rebuilt with the current filter and order.
            activity.getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The formatter's args bind the ? of the ##TAG_FILTER## condition. The loader's own sort
        // order is null because getFormattedRequest has already filled ##SORT_ORDER##.
        GOSQLiteCursorLoader loader = new GOSQLiteCursorLoader(activity, getFormattedRequest(), null,
                tagFormatter != null ? tagFormatter.getSqliteConditionArgs() : null);
        // onLoadFinished reads the cursor into rows and closes it.
        loader.setAutocloseOnReset(false);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader returns null when the query fails, and that lands here.
        if (cursor == null || cursor.isClosed()) {
            for (DataProviderListener listener : new ArrayList<>(listeners)) {
                listener.onDataLoadedWithError();
            }
            return;
        }

        ArrayList<GOUtils.BaseType> data = new ArrayList<>();
        // Both helpers read the cursor's current row. Without a sort order they are null, so rows
        // get no headers and the smart index stays 0.
        HeaderChecker<?> headerChecker = sortOrder != null ? sortOrder.getHeaderChecker(cursor) : null;
        SmartIndexFinder<?> smartIndexFinder = sortOrder != null ? sortOrder.getSmartIndexFinder(cursor) : null;
        try {
            // Rewinds to before the first row, so the loop starts at row 0 wherever the cursor was
            // left.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                GODatabaseHashMap row = new GODatabaseHashMap(cursor, getDefaultObjectType());
                if (headerChecker != null) {
                    // Per the class contract, only the first row of a section gets a title; null
                    // means the row continues the previous section.
                    String header = headerChecker.getHeader(activity);
                    if (header != null) {
                        row.put(GOAdSimpleArrayAdapter.KEY_HEADER, header);
                    }
                }
                if (smartIndexFinder != null) {
                    // Called before the add, so data.size() is this row's index: for the third row
                    // it is 2.
                    smartIndexFinder.check(data.size());
                }
                data.add(row);
            }
        } finally {
            // Closed here in every case, even if reading throws; that is why the loader was told
            // not to close it.
            cursor.close();
        }
        // Read from the finder only after every row has been checked.
        smartIndex = smartIndexFinder != null ? smartIndexFinder.getSmartIndex() : 0;

        onDataReady(data);
    }

    /**
     * The rows are read. The listeners get them on the next turn of the main loop, so overrides
     * calling super can still complete the list (AdDataProvider inserts its banner).
     */
    protected void onDataReady(final ArrayList<GOUtils.BaseType> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // All listeners receive the same list instance.
                for (DataProviderListener listener : new ArrayList<>(listeners)) {
                    listener.onDataLoaded(data);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursors are closed in onLoadFinished; the rows already delivered stay valid.
    }
}
