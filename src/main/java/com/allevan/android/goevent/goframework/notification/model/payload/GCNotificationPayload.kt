package com.allevan.android.goevent.goframework.notification.model.payload

/**
 * Data of a push message: type 0 is a plain message, type 1 an alert whose rich content is
 * fetched by id from the alerts API.
 */
data class GCNotificationPayload(val type: Int, val id: String?, val message: String?)
