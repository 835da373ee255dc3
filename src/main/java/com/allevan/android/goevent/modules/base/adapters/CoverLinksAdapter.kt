/*
 * Each details_link_item_view row gets its Link plus the one listener passed to the constructor,
 * and that single instance serves every row.
 */
package com.allevan.android.goevent.modules.base.adapters

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.DetailsLinkItemViewBinding
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener

/**
 * Cover links of an artist (Deezer partner): album cover, title and play overlay per row.
 */
class CoverLinksAdapter(private val listener: LinkClickListener) :
        BaseListAdapter<Link, DetailsLinkItemViewBinding>(R.layout.details_link_item_view) {

    override fun bind(binding: DetailsLinkItemViewBinding, item: Link, position: Int) {
        binding.link = item
        binding.listener = listener
    }
}
