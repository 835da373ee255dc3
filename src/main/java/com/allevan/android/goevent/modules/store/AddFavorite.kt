/*
 * ReKotlin store action holding an id and type, compared by value.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class AddFavorite(
        val id: Int,
        val type: Int
) : Action
