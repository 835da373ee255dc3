/*
 * Action that sets the age range in the info state.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetAgeRange(val value: String): Action
