/*
 * Binds the same way as CoverLinksAdapter but with the details_link_item layout: each row gets its
 * Link and the single listener from the constructor.
 */
package com.allevan.android.goevent.modules.base.adapters

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.DetailsLinkItemBinding
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener

/**
 * Web and listen links of a detail screen; a tap goes to the listener.
 */
class LinksAdapter(private val listener: LinkClickListener) :
        BaseListAdapter<Link, DetailsLinkItemBinding>(R.layout.details_link_item) {

    override fun bind(binding: DetailsLinkItemBinding, item: Link, position: Int) {
        binding.link = item
        binding.listener = listener
    }
}
