/*
 * Tag filtering of a whole list with no restricted tags: the filter choices come from
 * filterTagIds, and excluded ids may be given. The shorter constructors chain to the full one,
 * which passes null restricted ids to the superclass.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

/**
 * A list of all the objects, except those carrying an excluded tag, that the user can filter
 * by one of the filter tags.
 */
public class ListFilteredTagFormatter extends ListTagFormatter {

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagIds,
                                    int objectType, int titleTextId) {
        // Gives no excluded ids and no way to skip the filter list: excludes are null and
        // loadFilterList is true.
        this(context, listener, filterTagIds, null, objectType, titleTextId, true);
    }

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagIds,
                                    int[] excludeTagIds, int objectType, int titleTextId) {
        // Same as the full form with loadFilterList set to true.
        this(context, listener, filterTagIds, excludeTagIds, objectType, titleTextId, true);
    }

    /**
     * @param loadFilterList false when no picker is shown: the formatter is used at once.
     */
    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagIds,
                                    int[] excludeTagIds, int objectType, int titleTextId, boolean loadFilterList) {
        super(context, listener, null, filterTagIds, excludeTagIds, objectType, titleTextId, loadFilterList);
    }
}
