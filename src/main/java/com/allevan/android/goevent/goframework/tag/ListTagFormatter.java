/*
 * Picks the id column that the inherited tag condition is written against, one for each kind of
 * list object. getSqliteCondition passes that column to getCondition, so subclasses only choose
 * which tags apply.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Tag filtering of the list queries, whose objects are read from Events, ShowsExtended, Artists
 * or Venues.
 */
public abstract class ListTagFormatter extends AbstractScheduleTagFormatter {

    protected ListTagFormatter(Context context, OnTagFormatterListener listener,
                               int[] restrictedTagIds, int[] filterTagIds, int[] excludeTagIds,
                               int objectType, int titleTextId, boolean loadFilterList) {
        super(context, listener, restrictedTagIds, filterTagIds, excludeTagIds, objectType, titleTextId, loadFilterList);
    }

    @Override
    public String getSqliteCondition() {
        return getCondition(getListIdColumn());
    }

    /**
     * Protected so a subclass can aim the condition at another table. Any objectType not listed
     * falls back to Events._id. For example, SHOW yields ShowsExtended._id, which then prefixes
     * the list condition.
     */
    protected String getListIdColumn() {
        switch (objectType) {
            case GOUtils.BaseType.SHOW:
                return "ShowsExtended._id";
            case GOUtils.BaseType.ARTIST:
                return "Artists._id";
            case GOUtils.BaseType.VENUE:
                return "Venues._id";
            default:
                return "Events._id";
        }
    }
}
