/*
 * Appends the raw text of one column of the current row. A missing column, SQL NULL or an empty
 * string reports false, so a combined formatter leaves no empty part and no stray separator.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * The text of one column.
 */
public class CursorSimpleStringFormatter extends CursorFormatter {

    private final String column;

    public CursorSimpleStringFormatter(String column) {
        this.column = column;
    }

    @Override
    public boolean format(Context context, StringBuilder builder, Cursor cursor) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return false;
        }
        String value = cursor.getString(index);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        builder.append(value);
        return true;
    }
}
