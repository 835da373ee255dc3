/*
 * Sets only the friend variable on each detail_friend_item row. No click handler is passed to the
 * rows by this adapter.
 */
package com.allevan.android.goevent.modules.base.adapters

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.DetailFriendItemBinding
import com.allevan.android.goevent.goframework.model.Friend

/**
 * Friends who favourited the object of a detail screen: picture and name per cell.
 */
class FriendsAdapter : BaseListAdapter<Friend, DetailFriendItemBinding>(R.layout.detail_friend_item) {

    override fun bind(binding: DetailFriendItemBinding, item: Friend, position: Int) {
        binding.friend = item
    }
}
