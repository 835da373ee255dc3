/*
 * Reads both tag tables into two id-keyed sparse arrays on the first getTag call, then answers
 * lookups from them until flush drops the arrays. The next lookup after a flush reads the database
 * again. getTags turns a comma-separated id string into Tag objects through getTag and skips
 * anything that is not a known id. Loading, lookup and flush share the instance lock, so a lookup
 * never sees one array loaded and the other not.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags of the schedule: table Tags (for events, artists and shows) and table VenueTags (for
 * venues), loaded once and kept until the next flush. Objects list their tags in their "tags"
 * column as comma-separated tag ids.
 */
public class GOTagManager implements GOManager {

    /**
     * Both tables use this shape. Rows of Tags leave visibleOnMap and canAssociateShows false and
     * imageSuffix null, because only VenueTags rows fill them.
     */
    public static class Tag {
        public final int id;
        public final String externalId;
        public final int objectType;
        public final String name;
        private final int color;
        public final boolean visibleInList;
        public final boolean visibleInPage;
        public final boolean visibleOnMap;
        public final boolean canAssociateShows;
        public final String imageSuffix;

        public Tag(int id, String externalId, int objectType, String name, int color, boolean visibleInList,
                   boolean visibleInPage, boolean visibleOnMap, boolean canAssociateShows, String imageSuffix) {
            this.id = id;
            this.externalId = externalId;
            this.objectType = objectType;
            this.name = name;
            this.color = color;
            this.visibleInList = visibleInList;
            this.visibleInPage = visibleInPage;
            this.visibleOnMap = visibleOnMap;
            this.canAssociateShows = canAssociateShows;
            this.imageSuffix = imageSuffix;
        }

        public int getColor() {
            return color;
        }
    }

    private static GOTagManager instance = null;

    private final Context context;
    private SparseArray<Tag> tags;
    private SparseArray<Tag> venueTags;

    private GOTagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GOTagManager from(Context context) {
        if (instance == null) {
            instance = new GOTagManager(context);
        }
        return instance;
    }

    private synchronized void load() {
        // The tags array doubles as the loaded flag: it is null at first and after flush, and both
        // arrays are filled together.
        if (tags != null) {
            return;
        }
        tags = new SparseArray<>();
        venueTags = new SparseArray<>();

        Cursor c = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.TAG_REQUEST, null);
        try {
            while (c.moveToNext()) {
                // Columns are read by position, so the query must give id, external id, object
                // type, name, color, list flag and page flag in that order. A flag is true only
                // when its column is exactly 1.
                Tag tag = new Tag(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), parseColor(c.getString(4)),
                        c.getInt(5) == 1, c.getInt(6) == 1, false, false, null);
                // A repeated id overwrites the earlier row.
                tags.put(tag.id, tag);
            }
        } finally {
            c.close();
        }

        c = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.VENUE_TAG_REQUEST, null);
        try {
            while (c.moveToNext()) {
                // Venue tags take their object type from the constant, not from a column. Here the
                // positions are id, external id, name, color, association flag, image suffix, then
                // the list, page and map flags.
                Tag tag = new Tag(c.getInt(0), c.getString(1), GOUtils.BaseType.VENUE, c.getString(2), parseColor(c.getString(3)),
                        c.getInt(6) == 1, c.getInt(7) == 1, c.getInt(8) == 1, c.getInt(4) == 1, c.getString(5));
                venueTags.put(tag.id, tag);
            }
        } finally {
            c.close();
        }
    }

    /** "#RRGGBB" (or without '#') to a color; 0 (transparent) when missing or unreadable. */
    private static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            // The '#' is added when missing, so "FF0000" and "#FF0000" both give opaque red. A
            // malformed value such as "zz" throws and falls back to 0.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The tag of the id, from VenueTags for venues and from Tags otherwise; null if unknown. */
    public synchronized Tag getTag(int objectType, int id) {
        load();
        // Any type other than VENUE reads the Tags table, so events, artists and shows share one
        // id space.
        return objectType == GOUtils.BaseType.VENUE ? venueTags.get(id) : tags.get(id);
    }

    /**
     * The known tags of a "tags" column value (comma-separated ids), in its order.
     */
    public List<Tag> getTags(int objectType, String tagIds) {
        List<Tag> result = new ArrayList<>();
        if (TextUtils.isEmpty(tagIds)) {
            return result;
        }
        // For "3, x,,12" the parts " x" and "" fail to parse and are skipped, while 3 and 12 are
        // kept if known. Each id takes the lock separately through getTag.
        for (String value : tagIds.split(",")) {
            try {
                Tag tag = getTag(objectType, Integer.parseInt(value.trim()));
                if (tag != null) {
                    result.add(tag);
                }
            } catch (NumberFormatException ignored) {
                // Not a tag id.
            }
        }
        return result;
    }

    @Override
    public synchronized void flush(Context context) {
        tags = null;
        venueTags = null;
    }
}
