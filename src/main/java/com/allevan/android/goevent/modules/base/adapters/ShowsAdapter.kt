/*
 * Binds Show rows for any of several layouts through the untyped ViewDataBinding.setVariable,
 * which returns false and does nothing for a variable the layout does not declare. The default
 * layout also holds a horizontal nested RecyclerView of tags, which is set up once per row binding
 * and kept when the holder is recycled. Favourite changes are redrawn when the caller passes a row
 * position to notifyItemFavoriteChanged.
 */
package com.allevan.android.goevent.modules.base.adapters

import android.databinding.ViewDataBinding
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager

import com.allevan.android.goevent.BR
import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.DetailsShowItemBinding
import com.allevan.android.goevent.databinding.DetailsShowTagBinding
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener

/**
 * Shows of a detail screen. The row layout varies (details_show_item, details_artist_events_item,
 * details_venue_show_item), so the variables are set by id and each layout takes the ones it
 * declares.
 */
class ShowsAdapter(
        @LayoutRes layoutId: Int = R.layout.details_show_item,
        private val listener: ShowClickListener,
        private val venueListener: VenueClickListener? = null
) : BaseListAdapter<Show, ViewDataBinding>(layoutId) {

    /**
     * Evaluated once when the adapter is built; it is true only when the favourite mode is Show.
     */
    private val hasFavoriteButton = Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show

    override fun bind(binding: ViewDataBinding, item: Show, position: Int) {
        // The null check runs this setup only the first time a given row binding is bound.
        // Recycled holders keep their tags adapter and layout manager, and the tag items are not
        // set here.
        if (binding is DetailsShowItemBinding && binding.tagsRecycler.adapter == null) {
            binding.tagsRecycler.adapter = ShowTagsAdapter()
            binding.tagsRecycler.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            // The inner list then takes no part in nested scrolling with an enclosing scrolling
            // parent.
            binding.tagsRecycler.isNestedScrollingEnabled = false
        }
        binding.setVariable(BR.show, item)
        binding.setVariable(BR.itemPosition, position)
        binding.setVariable(BR.listener, listener)
        // This is null when no venue listener was given, and layouts declaring venueListener then
        // receive null.
        binding.setVariable(BR.venueListener, venueListener)
        binding.setVariable(BR.hasFavoriteButton, hasFavoriteButton)
    }

    /**
     * Rebinds the row whose favourite state the listener has just toggled.
     */
    fun notifyItemFavoriteChanged(position: Int?) {
        // A null position is ignored. Otherwise notifyItemChanged rebinds only that row, running
        // bind again with the current Show.
        position?.let { notifyItemChanged(it) }
    }

    /**
     * Tags of one show, shown inside its row.
     */
    private class ShowTagsAdapter : BaseListAdapter<GOTagManager.Tag, DetailsShowTagBinding>(R.layout.details_show_tag) {

        override fun bind(binding: DetailsShowTagBinding, item: GOTagManager.Tag, position: Int) {
            // Sets the views directly instead of through a binding variable.
            binding.text.text = item.name
            binding.tag.setBackgroundColor(item.color)
        }
    }
}
