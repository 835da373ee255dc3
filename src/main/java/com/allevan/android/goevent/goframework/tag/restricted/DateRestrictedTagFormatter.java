/*
 * Date-based show filtering limited to restricted tags. Filter and excluded ids are both null and
 * the filter list is always loaded, so only restrictedTagIds shape the query.
 */
package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

/**
 * Shows by date, only those carrying one of the restricted tags, that the user can filter by one
 * of their tags.
 */
public class DateRestrictedTagFormatter extends DateTagFormatter {

    public DateRestrictedTagFormatter(Context context, OnTagFormatterListener listener, int[] restrictedTagIds,
                                      int objectType, int titleTextId) {
        super(context, listener, restrictedTagIds, null, null, objectType, titleTextId, true);
    }
}
