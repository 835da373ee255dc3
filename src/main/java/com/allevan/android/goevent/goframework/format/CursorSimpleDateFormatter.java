/*
 * Reads one stored date or time text column of the current row, parses it by its storage type and
 * appends it in the given display format. A missing column, a null value or a value that parses to
 * null appends nothing and reports false, so a combined formatter drops it.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * A date, time or datetime column of the schedule database, shown in one of the app's date
 * formats.
 */
public class CursorSimpleDateFormatter extends CursorFormatter {

    /**
     * How the column is stored: "yyyy-MM-dd", "HH:mm[:ss]" or "yyyy-MM-dd HH:mm[:ss]".
     */
    public static final int TYPE_DATE = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_DATETIME = 2;

    private final String column;
    private final GCDateUtils.DateFormat dateFormat;
    /**
     * One of TYPE_DATE, TYPE_TIME or TYPE_DATETIME. Any other value is parsed as a date.
     */
    private final int columnType;

    public CursorSimpleDateFormatter(String column, GCDateUtils.DateFormat dateFormat, int columnType) {
        this.column = column;
        this.dateFormat = dateFormat;
        this.columnType = columnType;
    }

    @Override
    public boolean format(Context context, StringBuilder builder, Cursor cursor) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the query did not select. That case and SQL NULL
        // both count as empty.
        if (index < 0 || cursor.isNull(index)) {
            return false;
        }
        Date date = parse(cursor.getString(index), columnType);
        if (date == null) {
            return false;
        }
        builder.append(GCDateUtils.formatDate(context, dateFormat, date));
        return true;
    }

    static Date parse(String value, int columnType) {
        // Picks the parser from the column type. The default branch covers TYPE_DATE and any
        // unknown type.
        switch (columnType) {
            case TYPE_TIME:
                return GCSQLiteUtils.timeFromSQLiteDate(value);
            case TYPE_DATETIME:
                return GCSQLiteUtils.datetimeFromSQLiteDate(value);
            default:
                return GCSQLiteUtils.dateFromSQLiteDate(value);
        }
    }
}
