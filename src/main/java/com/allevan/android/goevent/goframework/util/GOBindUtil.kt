/*
 * Binding helpers that turn a list's emptiness or a Boolean into VISIBLE or GONE, so layouts can
 * bind visibility directly to data.
 */
package com.allevan.android.goevent.goframework.util

import android.databinding.BindingAdapter
import android.databinding.BindingConversion
import android.view.View

@BindingAdapter("visibleForList")
fun setVisibleForList(view: View, list: List<*>?) {
    val show = if (list?.size ?: 0 > 0) View.VISIBLE else View.GONE
    view.visibility = show
}

@BindingConversion
fun convertBooleanToVisibility(visible: Boolean): Int {
    return if (visible) {
        View.VISIBLE
    } else {
        View.GONE
    }
}
