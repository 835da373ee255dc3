/*
 * Base type for turning a cursor row into text. Subclasses implement format(), and set() reuses a
 * caller's builder to give a fresh result.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * Turns columns of a cursor's current row into display text.
 */
public abstract class CursorFormatter {

    /**
     * Appends the text of the current row to the builder; false when nothing was appended.
     */
    public abstract boolean format(Context context, StringBuilder builder, Cursor cursor);

    /**
     * Replaces the builder's content with the text of the current row.
     */
    public StringBuilder set(Context context, StringBuilder builder, Cursor cursor) {
        builder.setLength(0);
        // The result is ignored here: when nothing is appended, the builder is returned empty, not
        // null.
        format(context, builder, cursor);
        return builder;
    }
}
