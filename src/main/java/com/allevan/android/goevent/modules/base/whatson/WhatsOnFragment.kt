/*
 * Builds its rows by hand in a vertical LinearLayout instead of using an adapter. It queries the
 * database each time the view is created or the popup opens. loadShows runs the WHATSON request
 * with the during clause and falls back to the next clause with a limit when nothing matches. Each
 * row keeps its database map, so a tap can push the matching detail screen and close the popup set
 * through setPopup.
 */
package com.allevan.android.goevent.modules.base.whatson

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.allevan.android.goevent.Requests
import com.allevan.android.goevent.derivation.DetailViewConfiguration
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.gcframework.widget.GCPopup
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.widget.GOListViewCell
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import java.util.Date
import java.util.Locale

/**
 * Content of the What's On popup: the shows on now or starting in the next minutes (WHATSON
 * query), or the next show when none is. A tap opens the detail of the show's object.
 */
class WhatsOnFragment : GOFragment(), GCPopup.GCPopupListener {

    /**
     * Set by the popup owner and used only to dismiss the popup after a tap; it may stay null.
     */
    private var popup: WhatsOnPopup? = null
    private var listLayout: LinearLayout? = null

    fun setPopup(popup: WhatsOnPopup) {
        this.popup = popup
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        listLayout = layout
        refreshWhatsOn()
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that refreshWhatsOn, which onOpen also calls, does nothing while there is no
        // view.
        listLayout = null
    }

    /**
     * Reads the shows again for the current time and rebuilds the rows.
     */
    fun refreshWhatsOn() {
        val layout = listLayout ?: return
        // Rows are rebuilt from scratch each time, and the clock is read once per refresh.
        layout.removeAllViews()
        for (show in loadShows(Date())) {
            layout.addView(createCell(show))
        }
    }

    private fun loadShows(now: Date): List<GODatabaseHashMap> {
        // The same time string feeds both clauses, so both are judged against the same moment.
        val nowString = GCSQLiteUtils.sqliteDatetimeString(now)
        val during = String.format(Locale.US, Requests.WHATSON_WHERE_DURING, nowString, UPCOMING_MINUTES)
        // The second slot is empty here, so the first query has no limit part.
        val shows = query(String.format(Locale.US, Requests.WHATSON, during, ""))
        if (shows.isNotEmpty()) {
            return shows
        }
        val next = String.format(Locale.US, Requests.WHATSON_WHERE_NEXT, nowString)
        // Reached only when nothing is on or about to start; WHATSON_LIMIT_NEXT fills the second
        // slot.
        return query(String.format(Locale.US, Requests.WHATSON, next, Requests.WHATSON_LIMIT_NEXT))
    }

    private fun query(request: String): List<GODatabaseHashMap> {
        val shows = ArrayList<GODatabaseHashMap>()
        val sql = GCSQLiteUtils.sqliteRequestsFormat(request, null, null)
        // A null cursor leaves the list empty, and use closes the cursor even if reading throws.
        GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, sql)?.use { cursor ->
            while (cursor.moveToNext()) {
                shows.add(GODatabaseHashMap(cursor, 1))
            }
        }
        return shows
    }

    private fun createCell(show: GODatabaseHashMap): View {
        val cell = GOListViewCell(context)
        cell.setTitle(show.getString("Title"))
        cell.setSubtitle(timeRange(show))
        cell.setSubtitle2(show.getString("VenueTitle"))
        cell.setOnClickListener { openDetail(show) }
        return cell
    }

    private fun timeRange(show: GODatabaseHashMap): String {
        val format = DateFormat.getTimeFormat(context)
        // A show without a readable start time gets an empty subtitle. The end is shown only when
        // it parses and ShowHasTimeEnd is 1, for example 20:30 - 21:45 on a 24-hour device, or
        // else just 20:30.
        val start = GCSQLiteUtils.timeFromSQLiteDate(show.getString("ShowTimeStart")) ?: return ""
        val end = GCSQLiteUtils.timeFromSQLiteDate(show.getString("ShowTimeEnd"))
        return if (end != null && show.getInt("ShowHasTimeEnd") == 1) {
            "${format.format(start)} - ${format.format(end)}"
        } else {
            format.format(start)
        }
    }

    private fun openDetail(show: GODatabaseHashMap) {
        val type = show.getInt("ObjectType")
        val args = Bundle()
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", show.getInt("ObjectId"))
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type)
        (activity as? MainMobileActivity)?.pushFragment(this, DetailViewConfiguration.getDetailClassForType(type), args)
        popup?.dismiss()
    }

    override fun onOpen() {
        refreshWhatsOn()
    }

    override fun onClose() {}

    override fun isFastBackgroundDrawingRequested(): Boolean = false

    override fun getMetricsViewName(): String = "/whatson"

    companion object {
        /**
         * Shows starting within this many minutes count as on now.
         */
        private const val UPCOMING_MINUTES = 15f
    }
}
