/*
 * Action that removes an id from show or artist favorites.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class RemoveFavorite(val id: Int, val type: Int): Action
