/*
 * Reads the schedule's days from the database, caches each list by its tag condition, and picks
 * which of those days to show at a given time. getDates() checks the cache under its lock, queries
 * without holding the lock, then stores the result. flush() empties the cache so the next call
 * queries again. BackgroundDatesLoader runs getDates() off the main thread and hands the list to
 * listeners registered before or after it finished.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Days of the schedule (Requests.DATE_MANAGER: the reference dates of the shows, with their first
 * start and last end), loaded once per tag condition and kept until the next flush.
 */
public class GODateManager implements GOManager {

    private static final String FIRST_DATE = "1970-01-01";
    private static final String LAST_DATE = "2100-12-31";

    private static GODateManager instance = null;

    private final Context context;
    /**
     * The key is the condition text plus its arguments. The values are the very lists handed to
     * callers, so they are shared and must not be changed.
     */
    private final HashMap<String, List<DateInfo>> datesByCondition = new HashMap<>();

    private GODateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GODateManager from(Context context) {
        if (instance == null) {
            instance = new GODateManager(context);
        }
        return instance;
    }

    /**
     * The days with shows matching the tag condition (on table Shows, "" for all) with the values
     * of its ?.
     */
    public List<DateInfo> getDates(String tagCondition, String[] tagConditionArgs) {
        // Arrays.toString turns a null array into "null" and ["3"] into "[3]". So "" with null
        // gives the key "null", and "x = ?" with ["3"] gives "x = ?[3]".
        String key = tagCondition + Arrays.toString(tagConditionArgs);
        synchronized (datesByCondition) {
            List<DateInfo> cached = datesByCondition.get(key);
            if (cached != null) {
                return cached;
            }
        }
        // The lock is released during the query, so two threads missing the same key both query,
        // and the later put replaces the earlier list.
        String request = GCSQLiteUtils.sqliteRequestsFormatWith(
                String.format(Locale.US, Requests.DATE_MANAGER, FIRST_DATE, LAST_DATE), tagCondition, null);

        List<DateInfo> dates = new ArrayList<>();
        Cursor c = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(request, tagConditionArgs);
        try {
            while (c.moveToNext()) {
                Date date = GCSQLiteUtils.dateFromSQLiteDate(c.getString(0));
                // Rows whose day cannot be parsed are skipped. Their start and end may be null and
                // are kept as they are.
                if (date != null) {
                    dates.add(new DateInfo(date,
                            GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(1)),
                            GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(2))));
                }
            }
        } finally {
            c.close();
        }
        synchronized (datesByCondition) {
            datesByCondition.put(key, dates);
        }
        return dates;
    }

    /**
     * The day to show at "now": the one whose shows are running, else the same calendar day,
     * else the nearest one. Null for an empty list.
     */
    public Date getClosestDate(Date now, List<DateInfo> dates) {
        for (DateInfo info : dates) {
            // First pass: a day whose shows span "now", ends included, wins even when its calendar
            // day differs, as with a night running past midnight.
            if (info.startDatetime != null && info.endDatetime != null
                    && !now.before(info.startDatetime) && !now.after(info.endDatetime)) {
                return info.date;
            }
        }
        Calendar today = Calendar.getInstance();
        today.setTime(now);
        Calendar day = Calendar.getInstance();
        DateInfo closest = null;
        for (DateInfo info : dates) {
            day.setTime(info.date);
            // Second pass: a day on the same calendar day in the default time zone returns at
            // once.
            if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return info.date;
            }
            // Otherwise the day whose date is nearest to now, in either direction, is chosen. On a
            // tie the earlier entry in the list stays.
            if (closest == null || Math.abs(info.date.getTime() - now.getTime()) < Math.abs(closest.date.getTime() - now.getTime())) {
                closest = info;
            }
        }
        return closest != null ? closest.date : null;
    }

    @Override
    public void flush(Context context) {
        synchronized (datesByCondition) {
            // Lists already handed out stay with their holders; only later calls query again.
            datesByCondition.clear();
        }
    }

    /**
     * Loads the days of a shows list in the background, filtered by its tag formatter, then tells
     * its listeners on the main thread.
     */
    public static class BackgroundDatesLoader extends AsyncTask<Void, Void, List<DateInfo>> {

        public interface DateLoaderListener {
            void onDatesLoaded(List<DateInfo> dateInfo);
        }

        private final Context context;
        private final DateTagFormatter tagFormatter;
        /**
         * Listeners registered before the task finishes, each told once in onPostExecute.
         */
        private final List<DateLoaderListener> listeners = new ArrayList<>();
        /**
         * Set only on success. After a cancel it stays null, and a listener added then receives
         * null.
         */
        private List<DateInfo> result;

        public BackgroundDatesLoader(Context context, DateTagFormatter tagFormatter, DateLoaderListener listener) {
            this.context = context.getApplicationContext();
            this.tagFormatter = tagFormatter;
            if (listener != null) {
                listeners.add(listener);
            }
        }

        /** Adds a listener; once the days are loaded, it is told right away. */
        public void addDateLoaderListener(DateLoaderListener listener) {
            // Once the task has finished, a new listener is answered at once with the stored
            // result instead of being queued.
            if (getStatus() == Status.FINISHED) {
                listener.onDatesLoaded(result);
            } else {
                listeners.add(listener);
            }
        }

        @Override
        protected List<DateInfo> doInBackground(Void... params) {
            // Without a formatter the query runs with an empty condition and no arguments, so
            // every day with shows comes back.
            String condition = tagFormatter != null ? tagFormatter.getDateSqliteCondition() : "";
            return GODateManager.from(context).getDates(condition,
                    tagFormatter != null ? tagFormatter.getSqliteConditionArgs() : null);
        }

        @Override
        protected void onPostExecute(List<DateInfo> dates) {
            result = dates;
            // Iterates over a copy so a listener that registers another listener during the
            // callback does not break the loop.
            for (DateLoaderListener listener : new ArrayList<>(listeners)) {
                listener.onDatesLoaded(dates);
            }
        }
    }
}
