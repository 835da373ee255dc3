/*
 * Keeps a screen's fixed tag constraints and the user's picked tag, and turns them into an SQL
 * condition plus matching bind values. getCondition and getSqliteConditionArgs must stay in step:
 * both list the restricted ids, then the exclude ids, then the picked tag, so the n-th ? gets the
 * n-th value. Subclasses supply getSqliteCondition, and getCondition builds one for a given id
 * column. The picker list comes from loadFilterList on an AsyncTask started in the constructor,
 * and the listener hears once it is stored.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Tag filtering of a schedule list. It writes the SQL condition that goes in place of the
 * ##TAG_FILTER## placeholder of the schedule queries (GCSQLiteUtils.sqliteRequestsFormat adds the
 * WHERE or AND), from the tag ids the screen is given and the tag the user picked, using the link
 * tables ArtistsTags, EventsTags, ShowsTags and VenuesTags (object_id, tag_id):
 * - restricted tag ids keep only the objects carrying one of them;
 * - exclude tag ids drop the objects carrying one of them;
 * - filter tag ids are the tags the picker offers (all the tags of the listed objects when null);
 * - the picked tag keeps only the objects carrying it.
 * When asked to, it loads the picker's tag list in the background and then tells its listener.
 */
public abstract class AbstractScheduleTagFormatter {

    /**
     * Called on the main thread from onPostExecute, even when no tag list could be built and
     * getFilterList() is null.
     */
    public interface OnTagFormatterListener {
        /**
         * The picker's tag list is loaded: the formatter is ready for the list to query.
         */
        void onTagFormatterInitialized(AbstractScheduleTagFormatter tagFormatter);
    }

    /**
     * Application context, which the background load also uses for the database and the tag and
     * text managers.
     */
    protected final Context context;
    /**
     * Selects the link table and the kind of tag asked of GOTagManager.
     */
    protected final int objectType;
    private final int titleTextId;
    /**
     * Null means no such constraint. A non-null array adds one ? per id to the condition.
     */
    private final int[] restrictedTagIds;
    private final int[] filterTagIds;
    private final int[] excludeTagIds;

    private GOFilterList filterList;
    /**
     * Null means every object: no picked-tag condition is added.
     */
    private GOFilterPickerItem currentTag;

    protected AbstractScheduleTagFormatter(Context context, OnTagFormatterListener listener,
                                           int[] restrictedTagIds, int[] filterTagIds, int[] excludeTagIds,
                                           int objectType, int titleTextId, boolean loadFilterList) {
        this.context = context.getApplicationContext();
        this.restrictedTagIds = restrictedTagIds;
        this.filterTagIds = filterTagIds;
        this.excludeTagIds = excludeTagIds;
        this.objectType = objectType;
        this.titleTextId = titleTextId;
        if (loadFilterList) {
            // Started after every field that loadFilterList reads has been set; the listener is
            // used only by this loader.
            new FilterListLoader(listener).execute();
        }
    }

    /**
     * The tag picked by the user, null for all.
     */
    public GOFilterPickerItem getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(GOFilterPickerItem currentTag) {
        this.currentTag = currentTag;
        // Keeps the picker's selection in step with the condition. Before the list is loaded, only
        // the condition changes.
        if (filterList != null) {
            filterList.setCurrentItem(currentTag);
        }
    }

    /**
     * What the picker offers, or null when there is no tag to pick (or it is not loaded).
     */
    public GOFilterList getFilterList() {
        return filterList;
    }

    /**
     * Takes the list the picker returned, with the tag chosen in it.
     */
    public void setFilterList(GOFilterList filterList) {
        this.filterList = filterList;
        // The picked tag comes from the list, so the next query filters by what the user chose
        // there. The list must not be null.
        this.currentTag = filterList.getCurrentItem();
    }

    /**
     * The condition on the listed objects, "" when nothing is filtered.
     */
    public abstract String getSqliteCondition();

    /**
     * The values of the ? of the condition, in order.
     */
    public String[] getSqliteConditionArgs() {
        // The order must match getCondition: restricted ids, exclude ids, picked tag. For example,
        // restricted {4, 7}, no exclude and picked tag 12 give ["4", "7", "12"].
        ArrayList<String> args = new ArrayList<>();
        addAll(args, restrictedTagIds);
        addAll(args, excludeTagIds);
        if (currentTag != null) {
            args.add(String.valueOf(currentTag.getId()));
        }
        return args.toArray(new String[0]);
    }

    /**
     * The condition on the object id column, "" when nothing is filtered; its values are
     * getSqliteConditionArgs().
     */
    protected String getCondition(String idColumn) {
        // Object types without a table of their own fall back to EventsTags.
        String linkTable = getLinkTable(objectType);
        ArrayList<String> conditions = new ArrayList<>();
        if (restrictedTagIds != null) {
            // For example, with type SHOW, idColumn "_id" and restricted {4, 7}, this adds "_id IN
            // (SELECT object_id FROM ShowsTags WHERE tag_id IN (…))" with one ? for each of the
            // two ids.
            conditions.add(String.format(Locale.US, "%s IN (SELECT object_id FROM %s WHERE tag_id IN (%s))", idColumn, linkTable, GCSQLiteUtils.placeholders(restrictedTagIds.length)));
        }
        if (excludeTagIds != null) {
            conditions.add(String.format(Locale.US, "%s NOT IN (SELECT object_id FROM %s WHERE tag_id IN (%s))", idColumn, linkTable, GCSQLiteUtils.placeholders(excludeTagIds.length)));
        }
        if (currentTag != null) {
            conditions.add(String.format(Locale.US, "%s IN (SELECT object_id FROM %s WHERE tag_id = ?)", idColumn, linkTable));
        }
        // Joined with AND, so every constraint must hold; with none set the list is empty and the
        // result is "".
        return TextUtils.join(" AND ", conditions);
    }

    public static String getLinkTable(int objectType) {
        switch (objectType) {
            case GOUtils.BaseType.SHOW:
                return "ShowsTags";
            case GOUtils.BaseType.ARTIST:
                return "ArtistsTags";
            case GOUtils.BaseType.VENUE:
                return "VenuesTags";
            default:
                // Any other type, events included, uses EventsTags.
                return "EventsTags";
        }
    }

    private static void addAll(ArrayList<String> args, int[] ids) {
        if (ids != null) {
            for (int id : ids) {
                args.add(String.valueOf(id));
            }
        }
    }

    /**
     * The visible tags carried by the objects of the list (after restriction and exclusion),
     * limited to the filter tag ids when given, by title.
     */
    GOFilterList loadFilterList() {
        String linkTable = getLinkTable(objectType);
        ArrayList<String> args = new ArrayList<>();
        String objectFilter = "";
        // Restricted ids take precedence. When both are set, only the restriction limits the
        // objects whose tags are offered, and the exclude ids are not used here.
        if (restrictedTagIds != null) {
            objectFilter = String.format(Locale.US, "WHERE %s.tag_id IN (%s)", linkTable, GCSQLiteUtils.placeholders(restrictedTagIds.length));
            addAll(args, restrictedTagIds);
        } else if (excludeTagIds != null) {
            objectFilter = String.format(Locale.US, "WHERE %1$s.object_id NOT IN (SELECT object_id FROM %1$s WHERE tag_id IN (%2$s))", linkTable, GCSQLiteUtils.placeholders(excludeTagIds.length));
            addAll(args, excludeTagIds);
        }
        // The filter ids limit which tags are offered, not which objects are looked at.
        String tagFilter = filterTagIds != null
                ? String.format(Locale.US, "AND %s.tag_id IN (%s)", linkTable, GCSQLiteUtils.placeholders(filterTagIds.length))
                : "";
        // Appended after the object filter's values, matching the order of the ? in usedTags,
        // where the inner SELECT comes before the tag filter.
        addAll(args, filterTagIds);
        // The inner query picks the distinct objects that pass the filter, and the outer one every
        // tag linked to any of them. For example, with restricted {4} and object 10 tagged 4 and
        // 9, tags 4 and 9 are offered.
        String usedTags = String.format(Locale.US,
                "SELECT DISTINCT %1$s.tag_id FROM %1$s, (SELECT DISTINCT %1$s.object_id AS _id FROM %1$s %2$s) AS Objects "
                        + "WHERE %1$s.object_id = Objects._id %3$s",
                linkTable, objectFilter, tagFilter);
        ArrayList<GOTagManager.Tag> tags = new ArrayList<>();
        GOTagManager tagManager = GOTagManager.from(context);
        Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(usedTags, args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                GOTagManager.Tag tag = tagManager.getTag(objectType, cursor.getInt(0));
                // Tags unknown to GOTagManager or hidden from lists are dropped.
                if (tag != null && tag.visibleInList) {
                    tags.add(tag);
                }
            }
        } finally {
            cursor.close();
        }
        Collections.sort(tags, new Comparator<GOTagManager.Tag>() {
            @Override
            public int compare(GOTagManager.Tag lhs, GOTagManager.Tag rhs) {
                // Collator follows the default locale's rules for accents and case. A null name is
                // compared as the text "null".
                return Collator.getInstance().compare(String.valueOf(lhs.name), String.valueOf(rhs.name));
            }
        });

        ArrayList<GOFilterPickerItem> items = new ArrayList<>();
        // The first entry is null: the "all" choice that clears the picked tag.
        items.add(null);
        for (GOTagManager.Tag tag : tags) {
            String imageName = tag.imageSuffix == null ? null
                    : String.format(Locale.US, "venuetag_%d_%s", tag.id, tag.imageSuffix);
            items.add(new GOFilterPickerItem(tag.id, tag.name, tag.getColor(), imageName));
        }
        // Only the null entry is left, so there is no tag to pick and no picker.
        if (items.size() == 1) {
            return null;
        }
        // The current picked tag is passed so the picker opens on it.
        return new GOFilterList(GOTextManager.from(context).getString(titleTextId), items, currentTag);
    }

    private class FilterListLoader extends AsyncTask<Void, Void, GOFilterList> {

        private final OnTagFormatterListener listener;

        FilterListLoader(OnTagFormatterListener listener) {
            this.listener = listener;
        }

        @Override
        protected GOFilterList doInBackground(Void... voids) {
            // Runs off the main thread; the database query and the GOTagManager lookups happen
            // here.
            return loadFilterList();
        }

        @Override
        protected void onPostExecute(GOFilterList result) {
            // Stored on the main thread before the listener is told, so getFilterList() is already
            // set inside the callback.
            filterList = result;
            if (listener != null) {
                listener.onTagFormatterInitialized(AbstractScheduleTagFormatter.this);
            }
        }
    }
}
