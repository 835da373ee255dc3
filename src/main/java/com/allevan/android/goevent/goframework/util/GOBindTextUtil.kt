/*
 * Data-binding adapters that fill TextViews from strings, colour names, text keys and Show or
 * Performance dates, looking up colours, strings and images through GOColorManager, GOTextManager
 * and GOImageManager from the view's context. Most adapters set GONE when their input is null,
 * blank or formats to nothing, and set VISIBLE again when there is text, so a reused view can
 * switch back. The colour, text-key, content-description and drawable adapters do nothing on null
 * input and keep what the view already had. The time-only adapters delegate to the date-time ones
 * with hideDate set to true.
 */
package com.allevan.android.goevent.goframework.util

import android.annotation.SuppressLint
import android.databinding.BindingAdapter
import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import com.allevan.android.goevent.gcframework.util.GCDateUtils
import com.allevan.android.goevent.gcframework.util.GCStringUtils
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.model.Performance
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.web.MetricsLinkMovementMethod

@BindingAdapter("htmlText")
fun setHtmlText(textView: TextView, htmlText: String?) {
    // Blank input is treated like null, so whitespace-only HTML hides the view rather than showing
    // an empty block.
    if (htmlText.isNullOrBlank()) {
        textView.visibility = View.GONE
    } else {
        // Parsing goes through GOCompatUtil so one call covers both older and newer API levels.
        textView.text = GOCompatUtil.textToHtml(htmlText)
        textView.visibility = View.VISIBLE
    }
}

@BindingAdapter("nonEmptyText")
fun setNonEmptyText(textView: TextView, text: String?) {
    if (text.isNullOrBlank()) {
        textView.visibility = View.GONE
    } else {
        textView.text = text
        textView.visibility = View.VISIBLE
    }
}

@SuppressLint("SetTextI18n")
@BindingAdapter("creditText")
fun setCreditText(textView: TextView, text: String?) {
    if (text.isNullOrBlank()) {
        textView.visibility = View.GONE
    } else {
        textView.text = "© $text"
        textView.visibility = View.VISIBLE
    }
}

@BindingAdapter("goTextColor")
fun setGoTextColor(textView: TextView, colorName: String?) {
    if (colorName != null) {
        val color = GOColorManager.from(textView.context).getColor(colorName)
        textView.setTextColor(color)
    }
}

@BindingAdapter("goTextColorLink")
fun setGoTextColorLink(textView: TextView, colorName: String?) {
    if (colorName != null) {
        val color = GOColorManager.from(textView.context).getColor(colorName)
        textView.setLinkTextColor(color)
        // Links only react to taps once a movement method is set; this one is
        // MetricsLinkMovementMethod.
        textView.movementMethod = MetricsLinkMovementMethod.getInstance()
    }
}

@BindingAdapter("goText")
fun setGoText(textView: TextView, key: Int?) {
    if (key != null) {
        textView.text = GOTextManager.from(textView.context).getString(key)
    }
}

@BindingAdapter("goLocateContentDescription")
fun setGoLocateContentDescription(textView: TextView, title: String?) {
    if (title != null) {
        val prefix = GOTextManager.from(textView.context).getString(51540)
        textView.contentDescription = "$prefix $title"
    }
}

@BindingAdapter("goDateShow", "goDateFormat", requireAll = false)
fun setGoDateShow(textView: TextView, show: Show?, dateFormat: GCDateUtils.DateFormat?) {
    // Both a null show and a show without refDate hide the view.
    if (show?.refDate != null) {
        // Default format is "EEE d MMM"
        val format = dateFormat ?: GCDateUtils.DateFormat.EEEdMMM

        // Display date.
        val date = GCDateUtils.formatDate(textView.context, format, show.refDate)
        textView.text = GCStringUtils.capitalize(date)

        textView.visibility = View.VISIBLE
    } else {
        textView.visibility = View.GONE
    }
}

@BindingAdapter("goTimeShow")
fun setGoTimeShow(textView: TextView, show: Show?) {
    setGoDateTimeShow(textView, show, true)
}

@BindingAdapter("goDateTimeShow", "goHideDate", requireAll = false)
fun setGoDateTimeShow(textView: TextView, show: Show?, hideDate: Boolean?) {
    if (show == null) {
        textView.visibility = View.GONE
    } else {
        // Display only required details.
        val refDate = if (hideDate == true) show.refDate else null
        // In time-only mode a show with no start time has nothing to display, so it is hidden
        // before formatting.
        if (show.startTime == null && hideDate == true) {
            textView.visibility = View.GONE
        } else {
            val dateTime = GCDateUtils.formatWith(textView.context, show.startDate, show.startTime, show.endDate,
                    show.endTime, refDate)
            // A null or blank result from formatWith hides the view instead of leaving stale text.
            if (dateTime.isNullOrBlank()) {
                textView.visibility = View.GONE
            } else {
                textView.text = dateTime
                textView.visibility = View.VISIBLE
            }
        }
    }
}

@BindingAdapter("goTimePerformance")
fun setGoTimePerformance(textView: TextView, performance: Performance?) {
    setGoDateTimePerformance(textView, performance, true)
}

@BindingAdapter("goDateTimePerformance", "goHideDate", requireAll = false)
fun setGoDateTimePerformance(textView: TextView, performance: Performance?, hideDate: Boolean?) {
    if (performance == null) {
        textView.visibility = View.GONE
    } else {
        // Display only required details.
        val refDate = if (hideDate == true) performance.startDate else null
        val dateTime = GCDateUtils.formatWith(textView.context, performance.startDate, performance.startTime,
                performance.endDate, performance.endTime, refDate)
        if (dateTime.isNullOrBlank()) {
            textView.visibility = View.GONE
        } else {
            textView.text = dateTime
            textView.visibility = View.VISIBLE
        }
    }
}

@BindingAdapter("goDrawableStart", "goDrawableTint", requireAll = false)
fun setGoDrawableLeft(textView: TextView, imageName: String?, colorName: String?) {
    if (imageName != null) {
        val drawable = GOImageManager.from(textView.context).getDesignDrawable(imageName)

        // Apply color if necessary.
        if (drawable != null && colorName != null && colorName.isNotEmpty()) {
            val color = GOColorManager.from(textView.context).getColor(colorName)
            // SRC_ATOP keeps the drawable's alpha shape and paints it in the colour.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        // Places the drawable in the left slot at its intrinsic size; a null drawable clears that
        // slot.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }
}
