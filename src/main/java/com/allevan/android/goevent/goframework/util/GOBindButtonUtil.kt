/*
 * Data binding adapters that tint or colour views with a named colour from GOColorManager and set
 * visibility from a venue, a link or any value. A null or blank colour name leaves the view
 * unchanged.
 */
package com.allevan.android.goevent.goframework.util

import android.content.res.ColorStateList
import android.databinding.BindingAdapter
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatButton
import android.util.TypedValue
import android.view.View
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.model.Venue
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener

@BindingAdapter("goBackgroundColor")
fun setGoBackgroundColor(button: AppCompatButton, colorName: String?) {
    if (!colorName.isNullOrBlank()) {
        val color = GOColorManager.from(button.context).getColor(colorName!!)
        // A single empty state set matches every state, so pressed, focused and disabled all use
        // the same colour.
        val csl = ColorStateList(arrayOf(IntArray(0)), intArrayOf(color))
        ViewCompat.setBackgroundTintList(button, csl)
        // View.foreground exists from API 23; there the theme's selectable-item drawable is laid
        // over the tint to give touch feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val typedValue = TypedValue()
            button.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
            button.foreground = ContextCompat.getDrawable(button.context, typedValue.resourceId)
        }
    }
}

/**
 * For views that are not an AppCompatButton, the colour replaces the background instead of tinting
 * it.
 */
@BindingAdapter("goBackgroundColor")
fun setGoBackgroundColor(view: View, colorName: String?) {
    if (!colorName.isNullOrBlank()) {
        view.setBackgroundColor(GOColorManager.from(view.context).getColor(colorName!!))
    }
}

@BindingAdapter("visibleForVenue")
fun setVisibleForVenue(button: AppCompatButton, venue: Venue?) {
    // Shown only when a locate intent can be built for the venue.
    button.visibility = if (VenueClickListener.getLocateIntent(button.context, venue) != null) View.VISIBLE else View.GONE
}

@BindingAdapter("visibleForLink")
fun setVisibleForLink(button: AppCompatButton, link: String?) {
    if (link.isNullOrBlank()) {
        button.visibility = View.GONE
    } else {
        button.visibility = try {
            Uri.parse(link)
        } catch (e: Exception) {
            e.printStackTrace()
        }.let {
            if (it == null) View.GONE else View.VISIBLE
        }
    }
}

@BindingAdapter("visibleFor")
fun setVisibleFor(view: View, element: Any?){
    // INVISIBLE keeps the view's space in the layout, unlike the GONE used by the button adapters.
    view.visibility = if(element != null) View.VISIBLE else View.INVISIBLE
}
