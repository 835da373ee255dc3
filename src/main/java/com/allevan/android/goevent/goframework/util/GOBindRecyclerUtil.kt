/*
 * Binding adapter that feeds a list into a RecyclerView's BaseListAdapter, reloads all rows, and
 * hides the view for null or empty lists.
 */
package com.allevan.android.goevent.goframework.util

import android.databinding.BindingAdapter
import android.support.v7.widget.RecyclerView
import android.view.View
import com.allevan.android.goevent.modules.base.adapters.BaseListAdapter

@BindingAdapter("list")
fun <V> setRecyclerDataset(recyclerView: RecyclerView, list: List<V>?) {
    // Other adapter types are skipped, but visibility is still updated.
    val listAdapter = recyclerView.adapter as? BaseListAdapter<V, *>

    listAdapter?.let {
        it.setList(list)
        it.notifyDataSetChanged()
    }

    val show = if (list?.size ?: 0 > 0) View.VISIBLE else View.GONE
    recyclerView.visibility = show
}
