/*
 * Nullable-field versions of the inbox response and its entries, for payloads with missing fields.
 */
package com.allevan.android.goevent.goframework.notification.model.payload

object NotificationResponsePayload {
    data class Payload(val message: String?, val notifications: List<Notifications>?)
    data class Notifications(val notification_id: Int?, val timestamp: Int?)
}
