/*
 * Builds one line of text from several formatters applied to the same cursor row, in the order
 * given. Plain values in the parts array are wrapped as single-column formatters. format() runs
 * each one into a scratch builder and appends only the parts that produced text.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * Several parts joined by " - ", skipping the empty ones. A part is a CursorFormatter, or a
 * column name whose text is used as is.
 */
public class CursorCombinedFormatter extends CursorFormatter {

    private static final String SEPARATOR = " - ";

    private final CursorFormatter[] formatters;

    public CursorCombinedFormatter(Object[] parts) {
        formatters = new CursorFormatter[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Any part that is not a formatter is read through its toString() as a column name.
            formatters[i] = parts[i] instanceof CursorFormatter
                    ? (CursorFormatter) parts[i]
                    : new CursorSimpleStringFormatter(parts[i].toString());
        }
    }

    @Override
    public boolean format(Context context, StringBuilder builder, Cursor cursor) {
        boolean appended = false;
        // Each part is formatted into this scratch builder first, so a separator is added only
        // once the part is known to be non-empty.
        StringBuilder part = new StringBuilder();
        for (CursorFormatter formatter : formatters) {
            part.setLength(0);
            if (formatter.format(context, part, cursor)) {
                if (appended) {
                    // The separator goes before every appended part but the first: parts "A",
                    // empty, "C" give "A - C".
                    builder.append(SEPARATOR);
                }
                builder.append(part);
                appended = true;
            }
        }
        // False when every part was empty, so an enclosing combined formatter skips this one as
        // well.
        return appended;
    }
}
