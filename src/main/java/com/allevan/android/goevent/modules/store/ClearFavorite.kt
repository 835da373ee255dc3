package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Empties both favorite lists of the store.
 */
class ClearFavorite : Action
