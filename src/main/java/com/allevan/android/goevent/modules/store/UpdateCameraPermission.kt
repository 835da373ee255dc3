/*
 * A ReKotlin action that carries a new camera permission value to dispatch.
 */
package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.Camera

import org.rekotlin.Action

data class UpdateCameraPermission(val permission: Camera) : Action
