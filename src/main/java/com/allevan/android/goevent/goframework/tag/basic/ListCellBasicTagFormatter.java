/*
 * Picks one color for each list row from the row's tag ids, read from the current cursor position
 * and resolved through GOTagManager.
 */
package com.allevan.android.goevent.goframework.tag.basic;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.manager.GOTagManager;

/**
 * The color a list cell shows for its object: the color of the first of its tags (column Tags,
 * comma-separated ids) that is visible in lists. Column TagType (else ObjectType) tells the
 * object type of the tags.
 */
public class ListCellBasicTagFormatter {

    public int getTagColorForCurrentItem(Context context, Cursor cursor) {
        int tagsIndex = cursor.getColumnIndex("Tags");
        // A missing column or a null value gives the default color without calling the tag
        // manager.
        if (tagsIndex < 0 || cursor.isNull(tagsIndex)) {
            return Constants.DEFAULT_TAG_COLOR;
        }
        int typeIndex = cursor.getColumnIndex("TagType");
        // TagType is used when the query selected it; otherwise the row's ObjectType column gives
        // the tag type.
        int tagType = cursor.getInt(typeIndex >= 0 ? typeIndex : cursor.getColumnIndex("ObjectType"));
        // Tags are checked in the order getTags returns them, so the first tag visible in lists
        // decides the color even if later ones are visible too.
        for (GOTagManager.Tag tag : GOTagManager.from(context).getTags(tagType, cursor.getString(tagsIndex))) {
            if (tag.visibleInList) {
                return tag.getColor();
            }
        }
        return Constants.DEFAULT_TAG_COLOR;
    }
}
