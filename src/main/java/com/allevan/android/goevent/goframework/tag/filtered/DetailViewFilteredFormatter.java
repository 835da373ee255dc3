/*
 * Turns a detail object's raw tag id string into the Tag objects its page displays, keeping the
 * order GOTagManager returns. The filter ids are fixed at construction, so one instance can serve
 * every object of a type.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags a detail screen shows for its object: those of its "tags" column (comma-separated
 * ids) that are visible on pages, limited to the filter tag ids when given.
 */
public class DetailViewFilteredFormatter {

    private final int objectType;
    private final int[] filterTagIds;

    public DetailViewFilteredFormatter(int objectType, int[] filterTagIds) {
        this.objectType = objectType;
        this.filterTagIds = filterTagIds;
    }

    public List<GOTagManager.Tag> getTags(Context context, String tagIds) {
        List<GOTagManager.Tag> result = new ArrayList<>();
        for (GOTagManager.Tag tag : GOTagManager.from(context).getTags(objectType, tagIds)) {
            if (tag.visibleInPage && isInFilter(tag.id)) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Null means no filter and accepts every tag, while an empty array accepts none. The scan is
     * linear: tag 7 checked against {3, 7} matches on the second entry.
     */
    private boolean isInFilter(int tagId) {
        if (filterTagIds == null) {
            return true;
        }
        for (int id : filterTagIds) {
            if (id == tagId) {
                return true;
            }
        }
        return false;
    }
}
