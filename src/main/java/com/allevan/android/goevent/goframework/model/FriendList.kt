/*
 * Gson-mapped wrapper pairing a friend list with an optional share_favorites string.
 */
package com.allevan.android.goevent.goframework.model

import com.google.gson.annotations.SerializedName

data class FriendList(
    @SerializedName("friends") var friends: List<Friend>,
    @SerializedName("share_favorites") var shareFavorites: String? = null
)
