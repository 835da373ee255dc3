/*
 * Copies one cursor row into a string map so it outlives the cursor. Its object type comes from
 * the row, or from a fallback given at construction.
 */
package com.allevan.android.goevent.goframework.model;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.HashMap;

/**
 * One row of a schedule query, kept as column alias -> text value, so lists can hold the rows
 * once the cursor is closed. The object type comes from the "ObjectType" column when the query
 * has one, else from the default type of the list.
 */
public class GODatabaseHashMap extends HashMap<String, String> implements GOUtils.BaseType {

    private final int defaultObjectType;

    /**
     * Copies the current row of the cursor.
     */
    public GODatabaseHashMap(Cursor cursor, int defaultObjectType) {
        super(cursor.getColumnCount());
        this.defaultObjectType = defaultObjectType;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // A SQL NULL is stored as a null value under its key, so containsKey stays true. A
            // repeated alias keeps the last column.
            put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
        }
    }

    public String getString(String key) {
        return get(key);
    }

    /**
     * Returns the value as an int, 0 when the column is null or absent.
     */
    public int getInt(String key) {
        String value = get(key);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        // Parsing through double accepts "12.0" and truncates "3.7" to 3. Text that is not a
        // number throws NumberFormatException.
        return (int) Double.parseDouble(value);
    }

    @Override
    public int getBaseType() {
        String type = get("ObjectType");
        // Only a null or absent ObjectType falls back to the default; an empty one gives 0.
        return type != null ? getInt("ObjectType") : defaultObjectType;
    }
}
