package com.allevan.android.goevent.goframework.notification.model.payload

/**
 * A favourite reminder: the notification tag and the id of the show (or performance) to remind.
 */
data class ReminderNotificationPayload(val tag: String, val id: Int)
