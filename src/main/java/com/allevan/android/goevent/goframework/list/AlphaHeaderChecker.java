/*
 * Groups the rows of a list sorted by a text column into one section per initial letter. The
 * section key and its title are the same string. Equal initials must be adjacent in the cursor, or
 * a letter gets a second header.
 */
package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Alphabet sections: the first letter of a text column, accents removed ("É" under "E"); titles
 * not starting with a letter go under "#".
 */
public class AlphaHeaderChecker extends HeaderChecker<String> {

    private final String column;

    public AlphaHeaderChecker(Cursor cursor, String column) {
        super(cursor);
        this.column = column;
    }

    @Override
    protected String getCurrentValue() {
        String text = cursor.getString(cursor.getColumnIndex(column));
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        // NFD splits an accented letter into its base letter plus a combining mark, so taking the
        // first char keeps the base: "école" gives "e", then "E".
        String first = Normalizer.normalize(text.substring(0, 1), Normalizer.Form.NFD).substring(0, 1);
        // Digits and punctuation fall under "#": "2pac" gives "#".
        return Character.isLetter(first.charAt(0)) ? first.toUpperCase(Locale.getDefault()) : "#";
    }

    @Override
    protected String getHeaderTitle(Context context) {
        // The title is the key itself, computed from the row that starts the section.
        return getCurrentValue();
    }
}
