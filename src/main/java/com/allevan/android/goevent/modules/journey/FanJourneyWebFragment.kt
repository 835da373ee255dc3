/*
 * Builds the fan journey page as one HTML string. getWebContent appends one paragraph to the base
 * content for each attended show that is not in the removed set. JourneyViewClient catches the
 * remove links, and removeShow adds the show to the removed set and loads the rebuilt string.
 * onViewCreated only adds the permission button, which LocationPermissionClickListener handles.
 */
package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.goframework.web.WebContentFragment

/**
 * The fan journey page: its HTML text (argument EXTRA_ID), then the shows the fan attended, most
 * recent first, each with its artist's fan journey streaming link and a link removing it from the
 * journey. Without the location permission, the button under the page asks for it.
 */
class FanJourneyWebFragment : WebContentFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A layout without this button shows the page with no permission prompt.
        val button = view.findViewById<Button>(R.id.web_view_button) ?: return
        if (!PermissionHelper.isPermissionGranted(view.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            button.text = GOTextManager.from(view.context).getString(106931)
            button.visibility = View.VISIBLE
            button.setOnClickListener(LocationPermissionClickListener(button, this))
        }
    }

    /**
     * The view of the page, which LocationPermissionClickListener updates once the permission is
     * granted.
     */
    fun requireView(): View = view ?: throw IllegalStateException("FanJourneyWebFragment has no view")

    override fun getWebContent(): String? {
        // A detached fragment returns null, and removeShow then skips the reload.
        val context = context ?: return null
        val html = StringBuilder(super.getWebContent() ?: "")
        val persistence = FanJourneyPersistence(context)
        val showsRemoved = persistence.loadShowsRemoved()
        // Removed shows are filtered here too, since the attended list can still hold them.
        val showIds = persistence.fetchAttendedShows().filter { !showsRemoved.contains(it.toString()) }
        // With no shows the page is the base content alone, and no query with an empty IN list is
        // ever built.
        if (showIds.isEmpty()) {
            return html.toString()
        }
        // One placeholder per id. The LEFT OUTER JOIN keeps shows whose object is not an artist
        // (object_type other than 2), with a null link, while the inner join on Venues drops shows
        // with no venue row.
        val sql = "SELECT ShowsExtended._id, ShowsExtended.object_title, Venues.title, " +
                "DATETIME(ShowsExtended.date_start, ShowsExtended.time_start), Artists.fanjourney_streaming_link " +
                "FROM ShowsExtended JOIN Venues ON ShowsExtended.venue_id = Venues._id " +
                "LEFT OUTER JOIN Artists ON ShowsExtended.object_type = 2 AND ShowsExtended.object_id = Artists._id " +
                "WHERE ShowsExtended._id IN (${GCSQLiteUtils.placeholders(showIds.size)}) " +
                "ORDER BY ShowsExtended.date_start DESC, ShowsExtended.time_start DESC"
        val dateFormat = DateFormat.getMediumDateFormat(context)
        val timeFormat = DateFormat.getTimeFormat(context)
        GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, sql,
                *showIds.map { it.toString() }.toTypedArray())?.use { cursor ->
            while (cursor.moveToNext()) {
                // Titles, venue names and links come from the database into markup, so each is
                // HTML-encoded.
                html.append("<p><b>").append(TextUtils.htmlEncode(cursor.getString(1) ?: "")).append("</b><br/>")
                html.append(TextUtils.htmlEncode(cursor.getString(2) ?: ""))
                // A start that can't be parsed leaves out the date and time but keeps the rest of
                // the paragraph.
                GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(3))?.let {
                    html.append(" - ").append(dateFormat.format(it)).append(' ').append(timeFormat.format(it))
                }
                val link = cursor.getString(4)
                if (!TextUtils.isEmpty(link)) {
                    html.append("<br/><a href=\"").append(TextUtils.htmlEncode(link)).append("\">")
                            .append(TextUtils.htmlEncode(link)).append("</a>")
                }
                html.append(" <a href=\"").append(REMOVE_LINK).append(cursor.getInt(0)).append("\">&#x2715;</a></p>")
            }
        }
        return html.toString()
    }

    override fun getWebLocalContentViewClient(): WebViewClient = JourneyViewClient()

    override fun getMetricsViewName(): String = "/fan_journey"

    private fun removeShow(showId: Int) {
        val context = context ?: return
        val persistence = FanJourneyPersistence(context)
        val showsRemoved = persistence.loadShowsRemoved()
        showsRemoved.add(showId.toString())
        persistence.saveShowsRemoved(showsRemoved)
        persistence.removeNonAttendedShow(showId)
        // Rebuilds the page and loads it in place, so the removed show disappears at once.
        getWebContent()?.let { loadContent(it) }
    }

    private inner class JourneyViewClient : LocalContentViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith(REMOVE_LINK)) {
                // A URL with the prefix is always consumed, even when the rest is not a number, so
                // the WebView never tries to open the custom scheme.
                url.removePrefix(REMOVE_LINK).toIntOrNull()?.let { removeShow(it) }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    companion object {
        private const val REMOVE_LINK = "fanjourney://remove/"
    }
}
