package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Stored as the app version name and code in InfoState.
 */
data class SetVersion(val name: String?, val code: Int?) : Action
