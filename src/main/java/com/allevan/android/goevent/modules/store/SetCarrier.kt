/*
 * Action that sets the carrier name; null is stored as given.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetCarrier(val name: String?): Action
