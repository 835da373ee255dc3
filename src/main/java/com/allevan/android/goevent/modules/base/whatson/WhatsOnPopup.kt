/*
 * Builds the footer button in code and keeps the fragment and activity handed to setFragment,
 * because openTimeline needs both to push the schedule. This push and WhatsOnFragment's detail
 * push both close the popup through dismiss.
 */
package com.allevan.android.goevent.modules.base.whatson

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.widget.GCPopup
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment
import com.allevan.android.goevent.root.mobile.MainMobileActivity

/**
 * The What's On popup of the menubar: WhatsOnFragment's list, and a footer button opening the
 * daily schedule as a timeline, centred on the current time.
 */
class WhatsOnPopup(activity: FragmentActivity) : GCPopup(activity, R.id.popup_whatson_content) {

    private var fragment: WhatsOnFragment? = null
    private var mainActivity: MainMobileActivity? = null

    private val timelineButton = TextView(activity)

    init {
        // 12 dp converted to pixels and truncated, so a density of 1.5 gives 18 px on every side.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        timelineButton.setPadding(padding, padding, padding, padding)
        timelineButton.gravity = Gravity.CENTER
        // A bare TextView made clickable shows the press only through this pressed color state
        // list.
        timelineButton.setTextColor(GOColorManager.from(activity).getColorStateListWithPressedColor("button_text"))
        timelineButton.isClickable = true
        timelineButton.setOnClickListener { openTimeline() }
        addFooterView(timelineButton)
        // Sets the first text now; calling refreshFooter again reloads the text from
        // GOTextManager.
        refreshFooter()
    }

    fun refreshFooter() {
        timelineButton.text = GOTextManager.from(context).getString(FOOTER_TEXT_ID)
    }

    fun setFragment(fragment: WhatsOnFragment, activity: MainMobileActivity) {
        this.fragment = fragment
        this.mainActivity = activity
        // Keeps typed references for openTimeline before passing the same pair to GCPopup.
        super.setFragment(fragment, activity)
    }

    private fun openTimeline() {
        // Until setFragment has been called, a tap does nothing and the popup stays open.
        val fragment = fragment ?: return
        val args = Bundle()
        args.putBoolean(BaseShowsListFragment.ARGS_SHOW_TIMELINE, true)
        // ARGS_SHOW_TIMELINE asks the daily schedule for its timeline view, and the push is made
        // on behalf of the list fragment.
        mainActivity?.pushFragment(fragment, ShowsDailyListFragment::class.java, args)
        dismiss()
    }

    /**
     * Closes the popup the way a tap outside it does, through the display helper's frame.
     */
    fun dismiss() {
        (parent as? View)?.performClick()
    }

    companion object {
        /**
         * Text of the footer button ("full schedule").
         */
        private const val FOOTER_TEXT_ID = 50200
    }
}
