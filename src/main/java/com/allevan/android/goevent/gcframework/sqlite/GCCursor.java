/*
 * Static helpers that look up a column by name in the current cursor row and convert its value.
 * The date and time getters hand the text to GCSQLiteUtils, so a column that exists but holds
 * unparseable text gives null rather than an exception.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;

import java.util.Date;

/**
 * Reads the columns of a cursor row by name. The plain getters throw IllegalArgumentException
 * when the column is not in the result; the ...OrNull getters return null for a missing column as
 * for a NULL value. Dates and times are read from SQLite text ('yyyy-MM-dd', 'HH:mm[:ss]').
 */
public class GCCursor {

    public static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    public static String getStringOrNull(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex reports a missing column as -1, which becomes null here instead of an
        // error.
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * A NULL value reads as 0.
     */
    public static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * True for any non-zero value.
     */
    public static boolean getBoolean(Cursor cursor, String columnName) {
        return getInt(cursor, columnName) != 0;
    }

    public static Double getDoubleOrNull(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // The isNull check is needed because getDouble would turn a NULL value into 0.0, which
        // could not be told apart from a stored zero.
        return index < 0 || cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    public static boolean isNull(Cursor cursor, String columnName) {
        return cursor.isNull(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * The day of a 'yyyy-MM-dd' column at local midnight; null when NULL or unreadable.
     */
    public static Date getDate(Cursor cursor, String columnName) {
        // Only a missing column throws; a NULL value reaches the parser as null text and gives
        // null.
        return GCSQLiteUtils.dateFromSQLiteDate(getString(cursor, columnName));
    }

    public static Date getDateOrNull(Cursor cursor, String columnName) {
        return GCSQLiteUtils.dateFromSQLiteDate(getStringOrNull(cursor, columnName));
    }

    /**
     * The time of a 'HH:mm' or 'HH:mm:ss' column, on 1 January 1970; null when NULL or
     * unreadable.
     */
    public static Date getTime(Cursor cursor, String columnName) {
        return GCSQLiteUtils.timeFromSQLiteDate(getString(cursor, columnName));
    }
}
