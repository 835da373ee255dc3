/*
 * Date-based show filtering with no restricted tags: the user picks among filterTagIds, optionally
 * minus excluded tags, and the filter list is always loaded.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

/**
 * Shows by date, except those carrying an excluded tag, that the user can filter by one of the
 * filter tags.
 */
public class DateFilteredTagFormatter extends DateTagFormatter {

    public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagIds,
                                    int objectType, int titleTextId) {
        // Shorthand with null excluded tag ids. Both forms pass null restricted ids and true for
        // loadFilterList.
        this(context, listener, filterTagIds, null, objectType, titleTextId);
    }

    public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagIds,
                                    int[] excludeTagIds, int objectType, int titleTextId) {
        super(context, listener, null, filterTagIds, excludeTagIds, objectType, titleTextId, true);
    }
}
