/*
 * Base for builders that turn a payload of type T into a GCNotification and report the outcome
 * through a NotificationBuildListener. Each builder has its own GsonBuilder for subclasses to
 * configure.
 */
package com.allevan.android.goevent.goframework.notification

import android.content.Context
import com.google.gson.GsonBuilder

/**
 * Builds a notification (GCNotification) from a payload, then reports it to a listener.
 * buildNotification may block (network); buildAsyncNotification does the work in the background.
 */
abstract class AbsNotificationBuilder<T>(val payload: T) {

    val gsonBuilderInstance: GsonBuilder = GsonBuilder()

    abstract fun buildNotification(context: Context, listener: NotificationBuildListener)

    abstract fun buildAsyncNotification(context: Context, listener: NotificationBuildListener)
}
