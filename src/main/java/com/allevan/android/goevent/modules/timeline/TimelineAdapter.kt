/*
 * Flattens the shows into positioned cells for a RecyclerView driven by TimelineLayoutManager.
 * setData keeps the shows and refreshOffSetsForDates sets the days. Each of them, and also
 * updateTimelineViewDateDisplay, calls rebuild. rebuild assigns each venue a row and lists the
 * cells in a fixed order. It then has the layout provider compute their frames before notifying
 * the RecyclerView. The listener learns when the first data arrives, so it can supply the days. It
 * also learns when the days have been laid out, and when a show is tapped.
 */
package com.allevan.android.goevent.modules.timeline

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.model.DateInfo
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap
import com.allevan.android.goevent.goframework.util.GOUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Cells of the timeline of the shows list (rows of the TIMELINE query): the shows of each venue on
 * its row, the venue names, the hour headers and the line of the current time. Favorite shows are
 * drawn in the favorite colors. AdapterLayoutProvider places the cells; TimelineLayoutManager lays
 * them out.
 */
class TimelineAdapter<T : GOUtils.BaseType>(
        private val context: Context,
        private val timelineListener: TimelineListener,
        layoutReadyListener: AdapterLayoutProvider.LayoutReadyListener
) : RecyclerView.Adapter<TimelineAdapter.CellHolder>() {

    interface TimelineListener {
        fun onItemClickListener(item: GODatabaseHashMap)

        /**
         * The first data has been set; the days can now be given.
         */
        fun onTimelineFinishedFirstLoad()

        /**
         * The days have been laid out again; the timeline can be scrolled to a date.
         */
        fun onTimelineRefreshed()
    }

    /**
     * Every kind of cell the list holds. Its position in cells is also its index into the layout
     * provider's frames.
     */
    sealed class Cell {
        /**
         * row is the venue's row index; refDate picks the day of the axis that start and end are
         * measured on.
         */
        class Show(val show: GODatabaseHashMap, val row: Int, val refDate: String?, val start: Date, val end: Date) : Cell()
        class Venue(val title: String?, val row: Int) : Cell()
        class Hour(val refDate: String, val time: Date, val isFirstOfDay: Boolean) : Cell()
        object Now : Cell()
    }

    class CellHolder(itemView: View, val title: TextView?, val text: TextView?) : RecyclerView.ViewHolder(itemView)

    /**
     * Owned by the adapter. The listener it receives is told when a layout with days is ready.
     */
    private val layoutProvider = AdapterLayoutProvider(context, layoutReadyListener)
    private val colors = GOColorManager.from(context)

    /**
     * Kept so that rebuild can run again when the days or the current time change.
     */
    private var shows: List<GODatabaseHashMap> = emptyList()
    private var cells: List<Cell> = emptyList()
    private var firstLoadDone = false

    val contentWidth: Int
        get() = layoutProvider.contentWidth

    val contentHeight: Int
        get() = layoutProvider.contentHeight

    fun setData(data: ArrayList<T>) {
        // Items that are not GODatabaseHashMap are dropped without notice.
        shows = data.filterIsInstance<GODatabaseHashMap>()
        rebuild()
        // Fires once, after the first rebuild. If no days are set yet, that rebuild produced only
        // empty frames.
        if (!firstLoadDone) {
            firstLoadDone = true
            timelineListener.onTimelineFinishedFirstLoad()
        }
    }

    fun refreshOffSetsForDates(dates: List<DateInfo>, viewWidth: Int) {
        // Days come first, because rebuild creates the hour cells from them and needs the axis to
        // place the cells.
        layoutProvider.setDates(dates, viewWidth)
        rebuild()
        // Reported after the rebuild, so a scroll to a date uses the new offsets.
        timelineListener.onTimelineRefreshed()
    }

    /**
     * Moves the line of the current time to now and redraws the cells.
     */
    fun updateTimelineViewDateDisplay() {
        // A rebuild recomputes every frame, and with it the Now line from the current clock.
        rebuild()
    }

    fun getDateIndexForOffset(offset: Int): Int = layoutProvider.getDateIndexForOffset(offset)

    fun getOffsetForDateIndex(index: Int): Int = layoutProvider.getOffsetForDateIndex(index)

    /**
     * 0 both when now is at the start of the first day and when it is in no day;
     * isWhatsOnInsideAShownInterval tells these apart.
     */
    fun horizontalOffsetForWhatsOn(): Float = layoutProvider.xForNow() ?: 0f

    fun isWhatsOnInsideAShownInterval(): Boolean = layoutProvider.xForNow() != null

    fun getItemFrame(position: Int, scrollX: Int, scrollY: Int): Rect = layoutProvider.frameAt(position, scrollX, scrollY)

    private fun rebuild() {
        val showCells = ArrayList<Cell>()
        val venueCells = ArrayList<Cell>()
        // Rows are numbered by the first appearance of each VenueId: shows at venues A, B, A give
        // A row 0 and B row 1. A null VenueId is one row of its own.
        val rows = LinkedHashMap<String?, Int>()
        for (show in shows) {
            val venueId = show.getString("VenueId")
            val row = rows.getOrPut(venueId) {
                // The lambda runs only for a new venue and before its entry exists, so rows.size
                // is the new row index.
                venueCells.add(Cell.Venue(show.getString("VenueTitle"), rows.size))
                rows.size
            }
            // A show without a readable start is skipped, but its venue row has already been
            // created.
            val start = GCSQLiteUtils.datetimeFromSQLiteDate(show.getString("ShowDateTimeStart")) ?: continue
            // Without an end, the show ends at its start; the layout then widens it to
            // minCellWidth.
            val end = GCSQLiteUtils.datetimeFromSQLiteDate(show.getString("ShowDateTimeEnd")) ?: start
            showCells.add(Cell.Show(show, row, show.getString("RefDate"), start, end))
        }
        val newCells = ArrayList<Cell>()
        // Without any placeable show there are no cells at all, not even hours or the Now line.
        if (showCells.isNotEmpty()) {
            // Views are added in position order and later children draw on top: shows are drawn
            // first, then the venue and hour headers, and the Now line last.
            newCells.addAll(showCells)
            newCells.addAll(venueCells)
            for (day in layoutProvider.days) {
                for ((index, hour) in layoutProvider.hoursOf(day).withIndex()) {
                    newCells.add(Cell.Hour(day.refDate, hour, index == 0))
                }
            }
            newCells.add(Cell.Now)
        }
        cells = newCells
        // Frames are computed before notifyDataSetChanged, so the layout manager never asks for
        // positions that do not exist yet.
        layoutProvider.layout(cells, rows.size)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cells.size

    override fun getItemViewType(position: Int): Int = when (cells[position]) {
        is Cell.Show -> TYPE_SHOW
        is Cell.Venue -> TYPE_VENUE
        is Cell.Hour -> TYPE_HOUR
        is Cell.Now -> TYPE_NOW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        // 4dp of padding, in pixels.
        val padding = (4 * context.resources.displayMetrics.density).toInt()
        return when (viewType) {
            TYPE_SHOW -> {
                val layout = LinearLayout(context)
                layout.orientation = LinearLayout.VERTICAL
                layout.setPadding(padding, padding, padding, padding)
                val title = singleLineText(15f)
                val text = singleLineText(12f)
                layout.addView(title)
                layout.addView(text)
                layout.isClickable = true
                CellHolder(layout, title, text)
            }
            TYPE_VENUE -> {
                val title = singleLineText(12f)
                title.setPadding(padding, 0, padding, 0)
                title.gravity = Gravity.CENTER_VERTICAL
                title.setBackgroundColor(colors.getColor("timeline_venue_header_background"))
                title.setTextColor(colors.getColor("timeline_venue_header_text"))
                CellHolder(title, title, null)
            }
            TYPE_HOUR -> {
                val title = singleLineText(12f)
                title.setPadding(padding, 0, padding, 0)
                title.gravity = Gravity.CENTER_VERTICAL
                title.setBackgroundColor(colors.getColor("timeline_hour_header_background"))
                title.setTextColor(colors.getColor("timeline_hour_header_text"))
                CellHolder(title, title, null)
            }
            else -> {
                val line = View(context)
                line.setBackgroundColor(colors.getColor("timeline_whatson"))
                CellHolder(line, null, null)
            }
        }
    }

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val cell = cells[position]
        when (cell) {
            is Cell.Show -> bindShow(holder, cell)
            is Cell.Venue -> holder.title?.text = cell.title
            is Cell.Hour -> holder.title?.text = hourLabel(cell)
            is Cell.Now -> {}
        }
    }

    private fun bindShow(holder: CellHolder, cell: Cell.Show) {
        val show = cell.show
        // In Show mode a favorite is looked up by the show's Id; otherwise it is looked up by the
        // ObjectType and ObjectId it belongs to.
        val favorite = if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
            GOFavoriteManager.from(context).isFavoriteShow(show.getInt("Id"))
        } else {
            GOFavoriteManager.from(context).isFavoriteBaseObject(show.getInt("ObjectType"), show.getInt("ObjectId"))
        }
        // All three colors are set on every bind, because a reused holder may still show another
        // show's favorite colors.
        holder.itemView.setBackgroundColor(colors.getColor(if (favorite) "timeline_cell_background_favorited" else "timeline_cell_background"))
        holder.title?.setTextColor(colors.getColor(if (favorite) "timeline_cell_title_favorited" else "timeline_content_title"))
        holder.text?.setTextColor(colors.getColor(if (favorite) "timeline_cell_text_favorited" else "timeline_content_text"))
        holder.title?.text = show.getString("Title")
        val timeFormat = DateFormat.getTimeFormat(context)
        // A flag of 1 shows a range such as "20:00 - 21:30"; any other value shows the start time
        // only.
        holder.text?.text = if (show.getInt("ShowHasTimeEnd") == 1) {
            "${timeFormat.format(cell.start)} - ${timeFormat.format(cell.end)}"
        } else {
            timeFormat.format(cell.start)
        }
        // Replaced on each bind, so a reused holder reports the show it now displays.
        holder.itemView.setOnClickListener { timelineListener.onItemClickListener(show) }
    }

    private fun hourLabel(cell: Cell.Hour): String {
        val hour = DateFormat.getTimeFormat(context).format(cell.time)
        return if (cell.isFirstOfDay) {
            // Only the first hour of each day is prefixed with the weekday and day number, such as
            // "Sat 14 20:00" in an English locale.
            SimpleDateFormat("EEE d", Locale.getDefault()).format(cell.time) + " " + hour
        } else {
            hour
        }
    }

    private fun singleLineText(sizeSp: Float): TextView {
        // Single line, ellipsized at the end, so long titles do not change the height the frame
        // gives.
        val text = TextView(context)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        text.maxLines = 1
        text.ellipsize = TextUtils.TruncateAt.END
        return text
    }

    companion object {
        private const val TYPE_SHOW = 0
        private const val TYPE_VENUE = 1
        private const val TYPE_HOUR = 2
        private const val TYPE_NOW = 3
    }
}
