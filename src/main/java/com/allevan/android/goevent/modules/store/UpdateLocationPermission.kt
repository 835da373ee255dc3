/*
 * A ReKotlin action that carries a new location permission value to dispatch.
 */
package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.Location

import org.rekotlin.Action

data class UpdateLocationPermission(val permission: Location) : Action
