/*
 * Callback pair for a builder's outcome. NotificationException carries only a message, so a
 * failure has no cause attached.
 */
package com.allevan.android.goevent.goframework.notification

import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification

/**
 * Result of a notification builder: the notification to post, or why there is none.
 */
interface NotificationBuildListener {

    fun onNotificationBuildSuccess(notification: GCNotification)

    fun onNotificationBuildFailure(exception: NotificationException)

    class NotificationException(message: String) : Exception(message)
}
