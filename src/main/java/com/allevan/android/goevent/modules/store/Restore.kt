/*
 * Action whose payload replaces the entire store state.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class Restore(val state: RootState): Action
