/*
 * Filters a cursor's rows to those whose Title, Subtitle or Description contains the query,
 * comparing lower-cased text with diacritics and HTML removed. The constructor scans every wrapped
 * row once and records the index of each matching row. Afterwards every move maps a filtered
 * position to a wrapped row through that list, while the wrapper keeps its own position and count.
 */
package com.allevan.android.goevent.goframework.sqlite

import android.database.Cursor
import android.database.CursorWrapper
import android.text.Html
import android.util.Log
import java.text.Normalizer
import java.util.Locale

class GOFilterHtmlCursorWrapper(cursor: Cursor, query: String) : CursorWrapper(cursor) {
    private var position = -1
    /**
     * Wrapped-cursor row index for each filtered position, in ascending order; filteredCount
     * always equals its size because each add inserts at the end.
     */
    private val filteredPositions = mutableListOf<Int>()
    private var filteredCount = 0

    init {
        val queryWithoutDiacritics = removeDiacritics(query).toLowerCase(Locale.getDefault())
        val count = super.getCount()

        (0 until count).forEach {
            super.moveToPosition(it)

            // Example: the query "Café" becomes "cafe", and a title "<b>CAFÉ</b>" becomes
            // "<b>cafe</b>" and then "cafe" once HTML is stripped, so the row matches.
            val title = readNormalizedColumn("Title")
            val subtitle = readNormalizedColumn("Subtitle")
            val description = readNormalizedColumn("Description")

            if (title.contains(queryWithoutDiacritics) || subtitle.contains(queryWithoutDiacritics) ||
                    description.contains(queryWithoutDiacritics)) {
                filteredPositions.add(filteredCount++, it)
            }
        }

        // Goes through the overridden moveToPosition, so with no matches the wrapped cursor ends
        // after its last row and this returns false.
        moveToFirst()
    }

    override fun getCount(): Int = filteredCount

    private fun readNormalizedColumn(columnName: String): String {
        return try {
            stripHtml(
                    removeDiacritics(getString(getColumnIndexOrThrow(columnName))).toLowerCase(
                            Locale.getDefault()))
        } catch (e: IllegalArgumentException) {
            // A missing column is logged under its own name and reads as empty text, so it never
            // matches a non-empty query.
            Log.e(columnName, "Does not exist")
            ""
        }
    }

    /**
     * Example: with filteredPositions [2, 5], moveToPosition(1) moves the wrapped cursor to row 5,
     * and moveToPosition(7) moves it after its last row and sets position to 2.
     */
    override fun moveToPosition(pos: Int): Boolean {
        // Outside the filtered rows, the wrapped cursor goes before its first or after its last row.
        val moved = if (pos < count && pos >= 0) super.moveToPosition(filteredPositions[pos]) else
            super.moveToPosition(if (pos < 0) -1 else super.getCount())
        // As in any cursor, the position is -1 before the first row and count after the last.
        position = pos.coerceIn(-1, count)

        return moved
    }

    // The other moves go through moveToPosition, so they walk the filtered rows only.
    override fun moveToFirst(): Boolean = moveToPosition(0)

    override fun moveToLast(): Boolean = moveToPosition(count - 1)

    override fun moveToNext(): Boolean = moveToPosition(position + 1)

    override fun moveToPrevious(): Boolean = moveToPosition(position - 1)

    override fun move(offset: Int): Boolean = moveToPosition(position + offset)

    override fun getPosition(): Int = position

    private fun stripHtml(html: String): String = Html.fromHtml(html).toString()

    private fun removeDiacritics(input: String?): String =
            input?.let {
                val decompose = Normalizer.normalize(input, Normalizer.Form.NFD)
                diacriticsRegex.replace(decompose, "")
            } ?: ""

    private companion object {
        val diacriticsRegex = Regex("\\p{InCombiningDiacriticalMarks}+")
    }
}
