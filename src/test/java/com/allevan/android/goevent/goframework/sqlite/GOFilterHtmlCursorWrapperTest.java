/*
 * Checks that GOFilterHtmlCursorWrapper, built over a cursor and a query, shows only the rows
 * whose text matches and that every move method walks those matches by their own positions. In
 * rows(), row 1 never matches "cafe", row 2 matches only once accents are ignored, and row 3
 * matches only once case is ignored and its tags are stripped.
 */
package com.allevan.android.goevent.goframework.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen's filter: rows whose title, subtitle or description holds the query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOFilterHtmlCursorWrapperTest {

    private static MatrixCursor rows() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "Title", "Subtitle", "Description"});
        cursor.addRow(new Object[]{1, "Main stage", "", "<p>Opening night</p>"});
        // A null subtitle and an empty description must not keep the title from matching; the
        // count of 2 below proves that this row is kept.
        cursor.addRow(new Object[]{2, "Le Café", null, ""});
        cursor.addRow(new Object[]{3, "Forest", "", "<b>CAFE</b> concert"});
        return cursor;
    }

    @Test
    public void keepsMatchesIgnoringCaseAccentsAndHtml() {
        GOFilterHtmlCursorWrapper wrapper = new GOFilterHtmlCursorWrapper(rows(), "cafe");

        assertEquals(2, wrapper.getCount());
        // It starts on the first match, and the other moves walk the matches only.
        assertEquals(2, wrapper.getInt(0));
        assertTrue(wrapper.moveToNext());
        assertEquals(3, wrapper.getInt(0));
        assertFalse(wrapper.moveToNext());
        assertTrue(wrapper.isAfterLast());
        assertTrue(wrapper.moveToFirst());
        assertEquals(2, wrapper.getInt(0));
        assertTrue(wrapper.moveToLast());
        assertEquals(3, wrapper.getInt(0));
        // The move is relative to the current match, so from the last one (id 3) a step of -1
        // lands on id 2.
        assertTrue(wrapper.move(-1));
        assertEquals(2, wrapper.getInt(0));
        wrapper.moveToPosition(0);
        assertEquals(2, wrapper.getInt(0));
        wrapper.moveToPosition(1);
        assertEquals(3, wrapper.getInt(0));
        assertEquals(1, wrapper.getPosition());
    }

    @Test
    public void tagsAreNotMatchedAsText() {
        // In these rows "<b>" appears only as a tag in row 3, so a count of 0 shows that markup is
        // removed before comparing.
        assertEquals(0, new GOFilterHtmlCursorWrapper(rows(), "<b>").getCount());
    }
}
