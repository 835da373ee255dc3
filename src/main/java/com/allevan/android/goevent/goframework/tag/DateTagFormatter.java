/*
 * Narrows the festival date query to the days that still have shows after tag filtering. It reuses
 * the inherited condition builder against the Shows id column, so the date picker and the list
 * share one tag selection.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

/**
 * Tag filtering of shows lists by date: besides the list query, it filters the query of the
 * festival dates (Requests.DATE_MANAGER, on table Shows), so only the days with matching shows
 * are offered.
 */
public abstract class DateTagFormatter extends ListTagFormatter {

    protected DateTagFormatter(Context context, OnTagFormatterListener listener,
                               int[] restrictedTagIds, int[] filterTagIds, int[] excludeTagIds,
                               int objectType, int titleTextId, boolean loadFilterList) {
        super(context, listener, restrictedTagIds, filterTagIds, excludeTagIds, objectType, titleTextId, loadFilterList);
    }

    /**
     * The condition for a query on table Shows (such as Requests.DATE_MANAGER), "" when nothing
     * is filtered.
     */
    public String getDateSqliteCondition() {
        // Uses Shows._id whatever objectType is, because the date query reads table Shows and not
        // the list's own table.
        return getCondition("Shows._id");
    }
}
