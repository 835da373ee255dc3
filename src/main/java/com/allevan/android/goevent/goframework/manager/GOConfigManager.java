/*
 * Loads the schedule database's key/value settings and three festival dates into memory, then
 * answers typed lookups and period questions from that snapshot. load() runs at construction and
 * again on flush(), and always clears first. It holds the instance lock like the getters, so a
 * reader never sees a half-filled map. The period methods compare the current time with day
 * boundaries in the device's default time zone, built from the loaded dates plus caller offsets.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;


/**
 * Settings of the schedule database (table AppConfiguration(config_key, value)) and the festival
 * period. The festival runs from the first to the last reference date of the shows.
 */
public class GOConfigManager implements GOManager {

    private static final String DISCOVER_SORT_MODE_KEY = "discover_sort_mode";
    private static final String VENUE_DISCOVER_SORT_MODE_KEY = "discover_sort_mode_venue";
    private static final Constants.DiscoverSortMode DEFAULT_DISCOVER_SORT_MODE = Constants.DiscoverSortMode.HeadlinersThenRandom;

    /**
     * Returns one aggregate row with the first and last reference dates and the earliest show
     * start, made by joining the date and time columns. Shows without a reference date are left
     * out of all three values.
     */
    private static final String FESTIVAL_DATES_REQUEST = "SELECT MIN(ref_date), MAX(ref_date), "
            + "MIN(DATETIME(date_start, time_start)) FROM Shows WHERE ref_date IS NOT NULL";

    private static GOConfigManager instance = null;

    private final Context context;
    private final HashMap<String, String> values = new HashMap<>();

    /**
     * All three are null until load() reads them. A null start or end makes the period Unknown.
     */
    private Date festivalStart;
    private Date festivalEnd;
    private Date firstShowStart;

    private GOConfigManager(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public static GOConfigManager from(Context context) {
        if (instance == null) {
            instance = new GOConfigManager(context);
        }
        return instance;
    }

    private synchronized void load() {
        values.clear();
        // Reset before querying so old dates never survive a reload whose query yields no row.
        festivalStart = null;
        festivalEnd = null;
        firstShowStart = null;

        Cursor c = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.CONFIG_REQUEST, null);
        try {
            while (c.moveToNext()) {
                // Column 0 is the key and column 1 the value. A key met twice keeps the last row's
                // value.
                values.put(c.getString(0), c.getString(1));
            }
        } finally {
            // Closed in finally so a failed read still releases the cursor before the next query.
            c.close();
        }

        c = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(FESTIVAL_DATES_REQUEST, null);
        try {
            if (c.moveToFirst()) {
                festivalStart = GCSQLiteUtils.dateFromSQLiteDate(c.getString(0));
                festivalEnd = GCSQLiteUtils.dateFromSQLiteDate(c.getString(1));
                firstShowStart = GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(2));
            }
        } finally {
            c.close();
        }
    }

    /*
     * Settings
     */

    /** Returns the value of the key, null when the key is not configured. */
    public synchronized String getString(String key) {
        return values.get(key);
    }

    /** True for "1" and "true" (any case). */
    public boolean getBoolean(String key) {
        String value = getString(key);
        // The value is trimmed before comparing. " 1 " and "TRUE" are true, while "yes", "0", an
        // empty string and an absent key are false.
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    /** Returns the value as an int, 0 when it is absent or not a number. */
    public int getInt(String key) {
        String value = getString(key);
        if (value == null) {
            return 0;
        }
        try {
            // " 12 " gives 12. "12a", or a value past the int range, throws and gives 0, so a 0
            // can't be told apart from a missing key.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Constants.DiscoverSortMode getDiscoverSortMode() {
        String value = getString(DISCOVER_SORT_MODE_KEY);
        // An absent key gives the default without calling fromString. A present key lets
        // fromString fall back to the same default.
        return value != null ? Constants.DiscoverSortMode.Companion.fromString(value, DEFAULT_DISCOVER_SORT_MODE) : DEFAULT_DISCOVER_SORT_MODE;
    }

    public Constants.DiscoverSortMode getVenueDiscoverSortMode() {
        String value = getString(VENUE_DISCOVER_SORT_MODE_KEY);
        // The venue setting falls back to the general discover mode, which in turn falls back to
        // HeadlinersThenRandom.
        return value != null ? Constants.DiscoverSortMode.Companion.fromString(value, getDiscoverSortMode()) : getDiscoverSortMode();
    }

    /*
     * Festival period
     */

    /** Period of the festival today. */
    public Constants.GOSchedulePeriod getCurrentPeriod() {
        return getCurrentPeriod(0, 0);
    }

    /**
     * Period of the festival today, with its first day moved by startDaysOffset days and its last
     * day by endDaysOffset days (-1, 0 counts the eve of the festival as During).
     */
    public synchronized Constants.GOSchedulePeriod getCurrentPeriod(int startDaysOffset, int endDaysOffset) {
        return getGenericCurrentPeriod(festivalStart, festivalEnd, startDaysOffset, endDaysOffset);
    }

    /**
     * Period of now relative to the days start..end (both included), moved by the offsets in days:
     * Before the start day, After the end day, During in between; Unknown without both dates.
     */
    public Constants.GOSchedulePeriod getGenericCurrentPeriod(Date start, Date end, int startDaysOffset, int endDaysOffset) {
        if (start == null || end == null) {
            return Constants.GOSchedulePeriod.Unknown;
        }
        Date now = new Date();
        // With start on day D, end on day E and no offsets: Before until D at 00:00, During
        // through all of day E, After from E + 1 at 00:00.
        if (now.before(startOfDay(start, startDaysOffset))) {
            return Constants.GOSchedulePeriod.Before;
        }
        // Uses endDaysOffset + 1 because the end day is included, so the period ends at the
        // midnight after it. The not-before test makes that exact instant already After.
        if (!now.before(startOfDay(end, endDaysOffset + 1))) {
            return Constants.GOSchedulePeriod.After;
        }
        return Constants.GOSchedulePeriod.During;
    }

    /**
     * Like getCurrentPeriod(), but During begins when the first show goes live rather than at the
     * start of the first day.
     */
    public synchronized Constants.GOSchedulePeriod getGoliveAwareCurrentPeriod() {
        Constants.GOSchedulePeriod period = getCurrentPeriod();
        // Only During can be turned back into Before. A null firstShowStart leaves the day-based
        // answer unchanged.
        if (period == Constants.GOSchedulePeriod.During && firstShowStart != null && new Date().before(firstShowStart)) {
            return Constants.GOSchedulePeriod.Before;
        }
        return period;
    }

    private static Date startOfDay(Date date, int daysOffset) {
        // Calendar.getInstance() uses the default time zone, so day boundaries follow the device
        // settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The offset is added after the time is cleared, so the result is always a midnight. A
        // negative offset moves it back, across month ends too.
        calendar.add(Calendar.DAY_OF_MONTH, daysOffset);
        return calendar.getTime();
    }

    /*
     * GOManager
     */

    @Override
    public void flush(Context context) {
        // Reloads both the settings and the festival dates from the current database.
        load();
    }
}
