package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

/**
 * A list of only the objects carrying one of the restricted tags, that the user can filter by
 * one of their tags.
 */
public class ListRestrictedTagFormatter extends ListTagFormatter {

    public ListRestrictedTagFormatter(Context context, OnTagFormatterListener listener, int[] restrictedTagIds,
                                      int objectType, int titleTextId) {
        super(context, listener, restrictedTagIds, null, null, objectType, titleTextId, true);
    }
}
