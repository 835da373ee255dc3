/*
 * Turns the days and the adapter's cells into pixel frames for TimelineAdapter and
 * TimelineLayoutManager. setDates must run first: it fixes hourWidth, gives each day its
 * horizontal offset and sets contentWidth. layout then fills three parallel arrays indexed by
 * adapter position: frames and the sticky-top and sticky-left flags. Once they are filled it
 * notifies the listener. frameAt serves those frames, shifted by the scroll for sticky cells. The
 * helpers xFor, xForNow and getDateIndexForOffset map between dates and x positions with the same
 * linear scale.
 */
package com.allevan.android.goevent.modules.timeline

import android.content.Context
import android.graphics.Rect
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.manager.model.DateInfo
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * Places the cells of the timeline. The time axis puts the days of the schedule side by side, each
 * from the hour of its first show to the hour after its last one; under a row of hour headers
 * there is one row per venue: its name, then its shows, as wide as they last.
 * Frames are in content coordinates; hour headers stick to the top and venue headers to the left.
 */
class AdapterLayoutProvider(context: Context, private val listener: LayoutReadyListener) {

    /**
     * Called only at the end of a layout that had days; a layout without days never calls it.
     */
    interface LayoutReadyListener {
        fun onLayoutReady()
    }

    /**
     * One day of the axis: [start, end] drawn from offset, in pixels.
     */
    class Day(val refDate: String, val start: Date, val end: Date, val offset: Int)

    /**
     * Pixels per dp, used by dp() for every size below.
     */
    private val density = context.resources.displayMetrics.density

    val hourHeaderHeight = dp(32)
    val venueHeaderHeight = dp(20)
    val cellHeight = dp(56)
    private val venueHeaderWidth = dp(160)
    private val nowIndicatorWidth = dp(2)
    private val minCellWidth = dp(24)

    var days: List<Day> = emptyList()
        private set

    /**
     * Pixels per hour, the single scale for all x positions; it stays at 120dp until setDates
     * receives a measured width.
     */
    private var hourWidth = dp(DEFAULT_HOUR_WIDTH_DP).toFloat()
    private var viewWidth = 0

    /**
     * Parallel to the adapter's cells: layout() replaces all three arrays together, so their
     * length always matches the cell list.
     */
    private var frames: Array<Rect> = emptyArray()
    private var stickyTop = BooleanArray(0)
    private var stickyLeft = BooleanArray(0)

    /**
     * The sum of the day widths, which is the right edge of the last day.
     */
    var contentWidth = 0
        private set
    var contentHeight = 0
        private set

    /**
     * True once the days are known, so that the shows have a place on the axis.
     */
    val isReady: Boolean
        get() = days.isNotEmpty()

    /**
     * Builds the axis: a third of the view width per hour (a fixed width until the view is measured).
     */
    fun setDates(dates: List<DateInfo>, viewWidth: Int) {
        this.viewWidth = viewWidth
        // A view 1080px wide gives 360px per hour, so three hours fill the screen; a width of 0
        // falls back to 120dp.
        hourWidth = if (viewWidth > 0) viewWidth / VISIBLE_HOURS else dp(DEFAULT_HOUR_WIDTH_DP).toFloat()
        val newDays = ArrayList<Day>()
        var offset = 0
        for (dateInfo in dates) {
            // Without a start time the day's own date is used; without an end time, the start is
            // used.
            val start = floorHour(dateInfo.startDatetime ?: dateInfo.date)
            var end = ceilHour(dateInfo.endDatetime ?: start)
            // An empty or backwards range becomes one hour, so every day has a width: a start at
            // 20:00 with no end gets an end of 21:00.
            if (!end.after(start)) {
                end = Date(start.time + HOUR)
            }
            // refDate is the SQLite date string that xFor compares with the RefDate of hour and
            // show cells.
            newDays.add(Day(GCSQLiteUtils.sqliteDateString(dateInfo.date), start, end, offset))
            // At 360px per hour, a day from 20:00 to 00:00 is 1440px wide, so the next day starts
            // at offset 1440.
            offset += width(start, end)
        }
        days = newDays
        contentWidth = offset
    }

    /**
     * Computes the frames of the cells, then tells the listener when the layout can be shown.
     */
    fun layout(cells: List<TimelineAdapter.Cell>, rowCount: Int) {
        // The arrays are rebuilt before the readiness check, so without days every frame is an
        // empty Rect and no cell is drawn.
        frames = Array(cells.size) { Rect() }
        stickyTop = BooleanArray(cells.size)
        stickyLeft = BooleanArray(cells.size)
        // At density 2 with 3 rows: 64 + 3 × (40 + 112) = 520px.
        contentHeight = hourHeaderHeight + rowCount * (venueHeaderHeight + cellHeight)
        if (!isReady) {
            return
        }
        for ((position, cell) in cells.withIndex()) {
            val frame = frames[position]
            when (cell) {
                is TimelineAdapter.Cell.Hour -> {
                    // An hour whose refDate matches no day keeps its empty frame and is skipped
                    // when drawing.
                    val left = xFor(cell.refDate, cell.time) ?: continue
                    // Hour headers sit at the top of the content; stickyTop keeps them in view
                    // during vertical scrolls.
                    frame.set(left.roundToInt(), 0, (left + hourWidth).roundToInt(), hourHeaderHeight)
                    stickyTop[position] = true
                }
                is TimelineAdapter.Cell.Venue -> {
                    val top = rowTop(cell.row)
                    // Venue headers start at x 0; stickyLeft keeps them in view during horizontal
                    // scrolls.
                    frame.set(0, top, venueHeaderWidth, top + venueHeaderHeight)
                    stickyLeft[position] = true
                }
                is TimelineAdapter.Cell.Show -> {
                    val left = xFor(cell.refDate, cell.start) ?: continue
                    // xFor fails only when no day matches refDate, but left already needs that
                    // day, so in practice this fallback is the minimum width.
                    val right = xFor(cell.refDate, cell.end) ?: left + minCellWidth
                    val top = rowTop(cell.row) + venueHeaderHeight
                    // A show with no length still gets minCellWidth: at density 2, a start equal
                    // to its end gives a 48px wide cell.
                    frame.set(left.roundToInt(), top, maxOf(right.roundToInt(), left.roundToInt() + minCellWidth), top + cellHeight)
                }
                is TimelineAdapter.Cell.Now -> {
                    // When now falls outside every day, the line keeps its empty frame and is not
                    // drawn.
                    val x = xForNow() ?: continue
                    // The line is nowIndicatorWidth wide, centred on now, and spans the full
                    // content height.
                    frame.set(x.roundToInt() - nowIndicatorWidth / 2, 0, x.roundToInt() + nowIndicatorWidth / 2, contentHeight)
                }
            }
        }
        listener.onLayoutReady()
    }

    /**
     * The frame of the cell for the given scroll position (sticky cells follow it); empty when the
     * cell has no place on the axis.
     */
    fun frameAt(position: Int, scrollX: Int, scrollY: Int): Rect {
        // The stored frame is copied, so scroll offsets never build up in frames.
        val frame = Rect(frames[position])
        if (stickyTop[position]) {
            // Adding the scroll cancels the layout manager's subtraction: a header at top 0 with
            // scrollY 300 gets top 300 and stays at the top of the screen.
            frame.offset(0, scrollY)
        }
        if (stickyLeft[position]) {
            frame.offset(scrollX, 0)
        }
        return frame
    }

    /**
     * An index outside the days gives offset 0, the start of the first day.
     */
    fun getOffsetForDateIndex(index: Int): Int = days.getOrNull(index)?.offset ?: 0

    /**
     * The day under the middle of the view when it is scrolled to offset.
     */
    fun getDateIndexForOffset(offset: Int): Int {
        // With days at offsets 0 and 1440 and a view 1080px wide, offset 1000 puts x at 1540,
        // which falls in day 1.
        val x = offset + viewWidth / 2
        val index = days.indexOfLast { it.offset <= x }
        // An x before the first day still maps to day 0.
        return if (index < 0) 0 else index
    }

    fun xForNow(): Float? {
        val now = Date()
        // Both ends are inclusive; if days overlap, the first one listed wins.
        val day = days.firstOrNull { !now.before(it.start) && !now.after(it.end) } ?: return null
        return xIn(day, now)
    }

    /**
     * The hours each day of the axis shows.
     */
    fun hoursOf(day: Day): List<Date> {
        val hours = ArrayList<Date>()
        var time = day.start.time
        // The end is exclusive: a day from 20:00 to 00:00 gives 20:00, 21:00, 22:00 and 23:00.
        while (time < day.end.time) {
            hours.add(Date(time))
            time += HOUR
        }
        return hours
    }

    private fun xFor(refDate: String?, date: Date): Float? {
        // The day is found by comparing date strings, so a null refDate matches no day.
        val day = days.firstOrNull { it.refDate == refDate } ?: return null
        return xIn(day, date)
    }

    /**
     * For a day at offset 1440 starting at 20:00, with 360px per hour, 21:30 maps to 1440 + 1.5 ×
     * 360 = 1980.
     */
    private fun xIn(day: Day, date: Date): Float =
            day.offset + (date.time - day.start.time) * hourWidth / HOUR

    private fun rowTop(row: Int) = hourHeaderHeight + row * (venueHeaderHeight + cellHeight)

    private fun width(start: Date, end: Date) = ((end.time - start.time) * hourWidth / HOUR).roundToInt()

    private fun floorHour(date: Date): Date {
        // Uses the default time zone, and only the minutes and smaller fields are cleared.
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    private fun ceilHour(date: Date): Date {
        val floor = floorHour(date)
        // 23:30 rounds up to 00:00 of the next day; a time exactly on the hour is left as it is.
        return if (floor == date) floor else Date(floor.time + HOUR)
    }

    /**
     * Rounded to the nearest pixel: 32dp at density 2.625 gives 84px.
     */
    private fun dp(value: Int): Int = (value * density).roundToInt()

    companion object {
        private const val HOUR = 3600000L
        private const val VISIBLE_HOURS = 3f
        private const val DEFAULT_HOUR_WIDTH_DP = 120
    }
}
