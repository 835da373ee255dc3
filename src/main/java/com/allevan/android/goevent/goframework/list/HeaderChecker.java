/*
 * Base for section headers in cursor lists. Subclasses supply the key of the current row and a
 * title, and getHeader() compares each row's key with the previous row's. The checker keeps this
 * state across calls, so each pass over the rows needs a new instance.
 */
package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

/**
 * Splits the rows of a sorted cursor into sections. It is asked once per row, in cursor order,
 * while the rows are read: a row whose section key differs from the previous row's starts a new
 * section, and gets a header title.
 */
public abstract class HeaderChecker<T> {

    protected final Cursor cursor;

    /**
     * Forces a header on the first row, even when its key is null and so equals the initial
     * previousValue.
     */
    private boolean firstRow = true;
    private T previousValue;

    public HeaderChecker(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Section key of the cursor's current row.
     */
    protected abstract T getCurrentValue();

    /**
     * Title of the section that the cursor's current row starts.
     */
    protected abstract String getHeaderTitle(Context context);

    /**
     * The header title when the current row starts a new section, else null.
     */
    public String getHeader(Context context) {
        T value = getCurrentValue();
        // The comparison is null-safe: keys A, A, B, null, null give headers on the first, third
        // and fourth rows only.
        boolean newSection = firstRow || (value == null ? previousValue != null : !value.equals(previousValue));
        firstRow = false;
        previousValue = value;
        // The title is asked for only on a new section, while the cursor still sits on the row
        // that starts it.
        return newSection ? getHeaderTitle(context) : null;
    }
}
