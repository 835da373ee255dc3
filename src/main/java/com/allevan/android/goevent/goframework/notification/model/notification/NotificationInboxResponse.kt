/*
 * Pairs a response message with the list of inbox notifications it carries.
 */
package com.allevan.android.goevent.goframework.notification.model.notification

data class NotificationInboxResponse(val message: String, val notifications: List<Notification>)
