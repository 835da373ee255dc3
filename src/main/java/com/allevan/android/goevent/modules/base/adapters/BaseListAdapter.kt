/*
 * A generic RecyclerView adapter for which subclasses supply only a layout id and a bind step.
 * onCreateViewHolder inflates the layout through DataBindingUtil and wraps the binding in
 * BindingViewHolder. onBindViewHolder hands the binding, the item and its position to bind, then
 * flushes the bindings.
 */
package com.allevan.android.goevent.modules.base.adapters

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Base of the lists of the detail screens: holds the items set by the "list" binding adapter
 * (GOBindRecyclerUtil) and inflates one data-binding layout per row, of binding type B.
 */
abstract class BaseListAdapter<T, B : ViewDataBinding>(@LayoutRes private val layoutId: Int) :
        RecyclerView.Adapter<BaseListAdapter.BindingViewHolder<B>>() {

    private var items: List<T> = emptyList()

    fun setList(list: List<T>?) {
        // Null becomes an empty list. This method notifies no observers itself, so refreshing the
        // view depends on the caller.
        items = list ?: emptyList()
    }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<B> {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding = DataBindingUtil.inflate<B>(LayoutInflater.from(parent.context), layoutId, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder<B>, position: Int) {
        bind(holder.binding, getItem(position), position)
        // Applies the variables now rather than on the next frame, so the row has its final
        // content and size when RecyclerView measures it.
        holder.binding.executePendingBindings()
    }

    /**
     * Sets the row's binding variables for the item at position.
     */
    protected abstract fun bind(binding: B, item: T, position: Int)

    class BindingViewHolder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)
}
