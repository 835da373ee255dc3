/*
 * Action that sets the gender value in the info state.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetGender(val value: String): Action
