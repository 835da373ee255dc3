/*
 * Hands each GOTagManager.Tag to details_tag_item as its model variable, leaving the name and
 * colour to the layout's expressions.
 */
package com.allevan.android.goevent.modules.base.adapters

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.DetailsTagItemBinding
import com.allevan.android.goevent.goframework.manager.GOTagManager

/**
 * Tags of an event, artist or venue: a colour swatch and the tag name per row.
 */
class TagsAdapter : BaseListAdapter<GOTagManager.Tag, DetailsTagItemBinding>(R.layout.details_tag_item) {

    override fun bind(binding: DetailsTagItemBinding, item: GOTagManager.Tag, position: Int) {
        binding.model = item
    }
}
