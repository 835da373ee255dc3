/*
 * Base for choosing the row a list opens on. Subclasses give a value for each row and a test.
 * check() records the list position of the first row that passes, and getSmartIndex() reads it.
 */
package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;

/**
 * Finds the row a list opens on (for example the first show not yet started). It is asked once
 * per row, in cursor order, with the position the row takes in the list; the first matching row
 * wins. Without a match the list opens on its first row.
 */
public abstract class SmartIndexFinder<T> {

    protected final Cursor cursor;

    /**
     * Stays -1 until a row matches.
     */
    private int smartIndex = -1;

    public SmartIndexFinder(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Value of the cursor's current row that the match is tested on.
     */
    protected abstract T getCurrentValue();

    protected abstract boolean matches(T value);

    public void check(int position) {
        // Once a position is recorded, the short circuit skips later rows without reading their
        // values.
        if (smartIndex < 0 && matches(getCurrentValue())) {
            smartIndex = position;
        }
    }

    public int getSmartIndex() {
        // With no match, the result falls back to 0.
        return smartIndex < 0 ? 0 : smartIndex;
    }
}
