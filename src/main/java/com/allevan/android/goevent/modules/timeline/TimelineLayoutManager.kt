/*
 * Places every visible cell of a TimelineAdapter at the frame the adapter returns for the current
 * scroll. It clamps scrolling to the content size reported by the adapter. Each layout or scroll
 * step detaches all views and adds back only those whose frames meet the visible rectangle. It
 * then recycles whatever was left unused. Only horizontal scrolls driven by the user reach the
 * listener; scrollHorizontallyTo does not.
 */
package com.allevan.android.goevent.modules.timeline

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * Lays out the cells of a TimelineAdapter at the frames its AdapterLayoutProvider gives, and
 * scrolls over them in both directions. Horizontal scrolls made by the user are reported to the
 * listener with the new offset.
 */
class TimelineLayoutManager(private val adapter: TimelineAdapter<*>) : RecyclerView.LayoutManager() {

    interface ScrollListenerHorizontally {
        fun onRecyclerViewScrollHorizontally(offset: Int)
    }

    private var scrollListener: ScrollListenerHorizontally? = null
    /**
     * Scroll offsets in content pixels. They are also passed to the adapter so that sticky cells
     * can follow them.
     */
    private var scrollX = 0
    private var scrollY = 0

    fun setOnScrollListenerHorizontally(listener: ScrollListenerHorizontally) {
        scrollListener = listener
    }

    fun scrollHorizontallyTo(offset: Int) {
        // Clamped and laid out again through requestLayout, without notifying the listener.
        scrollX = offset.coerceIn(0, maxScrollX())
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally(): Boolean = true

    override fun canScrollVertically(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Clamped again here, since the content or the view may have shrunk since the last scroll.
        scrollX = scrollX.coerceIn(0, maxScrollX())
        scrollY = scrollY.coerceIn(0, maxScrollY())
        fill(recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val old = scrollX
        scrollX = (scrollX + dx).coerceIn(0, maxScrollX())
        // Returning what was consumed lets RecyclerView detect the edge: scrollX 100 with dx -150
        // stops at 0 and returns -100.
        val consumed = scrollX - old
        if (consumed != 0) {
            fill(recycler, state)
            scrollListener?.onRecyclerViewScrollHorizontally(scrollX)
        }
        return consumed
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val old = scrollY
        scrollY = (scrollY + dy).coerceIn(0, maxScrollY())
        val consumed = scrollY - old
        if (consumed != 0) {
            fill(recycler, state)
        }
        return consumed
    }

    private fun fill(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Every pass starts from scratch. Views are scrapped and re-added by position, so none are
        // updated in place.
        detachAndScrapAttachedViews(recycler)
        val visible = Rect(scrollX, scrollY, scrollX + width, scrollY + height)
        for (position in 0 until state.itemCount) {
            val frame = adapter.getItemFrame(position, scrollX, scrollY)
            // Cells with no place on the axis have empty frames and are never laid out.
            if (frame.isEmpty || !Rect.intersects(frame, visible)) {
                continue
            }
            val view = recycler.getViewForPosition(position)
            addView(view)
            // Width and height are set to the frame, so measureChild gives the child exactly that
            // size.
            val params = view.layoutParams
            params.width = frame.width()
            params.height = frame.height()
            measureChild(view, 0, 0)
            // Frames are in content coordinates; subtracting the scroll gives the position on
            // screen.
            layoutDecorated(view, frame.left - scrollX, frame.top - scrollY, frame.right - scrollX, frame.bottom - scrollY)
        }
        // The scrap list is copied because recycleView removes entries from it during the loop.
        for (holder in ArrayList(recycler.scrapList)) {
            recycler.recycleView(holder.itemView)
        }
    }

    /**
     * With content 2880px wide in a 1080px view, scrolling stops at 1800; narrower content cannot
     * scroll.
     */
    private fun maxScrollX() = maxOf(0, adapter.contentWidth - width)

    private fun maxScrollY() = maxOf(0, adapter.contentHeight - height)
}
