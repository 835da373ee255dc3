/*
 * A ReKotlin action that carries the notification permission as a plain Boolean, not a Permission
 * enum.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class UpdateNotificationPermission(val permission: Boolean) : Action
