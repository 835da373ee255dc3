/*
 * Counterpart of CursorFormatter for rows already copied into a map from column names to values.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;

import java.util.HashMap;

/**
 * Turns values of a row already read into a map (column name to value) into display text.
 */
public abstract class HashMapFormatter {

    /**
     * Appends the text to the builder; false when nothing was appended.
     */
    public abstract boolean format(Context context, StringBuilder builder, HashMap<String, String> values);

    public StringBuilder append(Context context, StringBuilder builder, HashMap<String, String> values) {
        // Unlike CursorFormatter.set, the builder is not cleared first: text goes after what it
        // already holds, and the boolean result is dropped.
        format(context, builder, values);
        return builder;
    }
}
