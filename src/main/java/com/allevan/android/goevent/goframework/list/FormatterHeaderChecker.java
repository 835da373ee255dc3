/*
 * Sections rows by a key column, while any CursorFormatter gives each section its title. The key
 * decides where sections break, and the formatter runs only on the first row of each section.
 */
package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.format.CursorFormatter;

/**
 * Sections by the value of a key column (for example a venue id), titled by a formatter of the
 * row (for example the venue title).
 */
public class FormatterHeaderChecker extends HeaderChecker<String> {

    private final String keyColumn;
    private final CursorFormatter titleFormatter;

    public FormatterHeaderChecker(Cursor cursor, String keyColumn, CursorFormatter titleFormatter) {
        super(cursor);
        this.keyColumn = keyColumn;
        this.titleFormatter = titleFormatter;
    }

    @Override
    protected String getCurrentValue() {
        // The key is compared as text. Rows with a null key form one section, because
        // HeaderChecker treats consecutive nulls as equal.
        return cursor.getString(cursor.getColumnIndex(keyColumn));
    }

    @Override
    protected String getHeaderTitle(Context context) {
        // A fresh builder is used each time. A formatter that appends nothing gives an empty
        // title, not null, so the row still starts a section.
        return titleFormatter.set(context, new StringBuilder(), cursor).toString();
    }
}
