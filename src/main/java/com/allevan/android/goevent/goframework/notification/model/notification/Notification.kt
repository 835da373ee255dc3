/*
 * Holds one inbox notification entry: its numeric id and integer timestamp.
 */
package com.allevan.android.goevent.goframework.notification.model.notification

data class Notification(val notification_id: Int, val timestamp: Int)
