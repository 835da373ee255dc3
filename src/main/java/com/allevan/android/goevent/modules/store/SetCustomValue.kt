/*
 * Action that stores one key-value pair in the custom state.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetCustomValue(val key: String, val value: String) : Action
