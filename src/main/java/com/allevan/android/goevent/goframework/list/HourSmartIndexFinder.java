/*
 * Finds the first row whose start, built from a date column and a time column, is at or after the
 * start of the current hour. The cutoff is computed once in the constructor from the time passed
 * in, so every later check against this instance uses that same hour.
 */
package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Opens a list of shows on the first show starting in the current hour or later.
 */
public class HourSmartIndexFinder extends SmartIndexFinder<Date> {

    private final String dateColumn;
    private final String timeColumn;
    private final Date hourStart;

    public HourSmartIndexFinder(Cursor cursor, String dateColumn, String timeColumn, Date now) {
        super(cursor);
        this.dateColumn = dateColumn;
        this.timeColumn = timeColumn;
        // The hour is truncated in the device's default time zone: now 14:37:12 gives 14:00:00, so
        // a show that began at 14:15 still matches.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        hourStart = calendar.getTime();
    }

    @Override
    protected Date getCurrentValue() {
        String date = cursor.getString(cursor.getColumnIndex(dateColumn));
        String time = cursor.getString(cursor.getColumnIndex(timeColumn));
        if (date == null || time == null) {
            return null;
        }
        // The two columns are joined as "date time" and parsed as a datetime column.
        return GCSQLiteUtils.datetimeFromSQLiteDate(date + " " + time);
    }

    @Override
    protected boolean matches(Date start) {
        // A row with no start never matches, and a start exactly at hourStart does match.
        return start != null && !start.before(hourStart);
    }
}
