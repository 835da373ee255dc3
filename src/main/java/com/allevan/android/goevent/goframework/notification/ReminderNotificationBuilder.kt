/*
 * Looks up the favourite to remind in the schedule database, first as a show through the reminder
 * query and then as a performance. It builds a displayed notification whose id is the payload tag
 * and whose link opens the found object's page. The text comes from GOAlertManager, using the
 * current alert delay setting. A build that finds nothing reports a failure instead.
 */
package com.allevan.android.goevent.goframework.notification

import android.content.Context
import com.allevan.android.goevent.Requests
import com.allevan.android.goevent.goframework.manager.GOAlertManager
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification
import com.allevan.android.goevent.goframework.notification.model.payload.ReminderNotificationPayload
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import java.util.Locale
import kotlin.concurrent.thread

/**
 * The reminder of a favourite show: the show (Requests.REMINDER_REQUEST) or, in Show favourite
 * mode, the performance of the payload id; the text says how soon it starts
 * (GOAlertManager.getMessageAlertTimeBefore) and a tap opens the performer's or event's page.
 */
class ReminderNotificationBuilder(payload: ReminderNotificationPayload) : AbsNotificationBuilder<ReminderNotificationPayload>(payload) {

    /**
     * The object to open and its title; a performance is reported as its artist.
     */
    private class Reminder(val objectType: Int, val objectId: Int, val title: String)

    override fun buildNotification(context: Context, listener: NotificationBuildListener) {
        val reminder = findReminder(context)
        if (reminder == null) {
            listener.onNotificationBuildFailure(NotificationBuildListener.NotificationException(
                    "No show or performance ${payload.id} to remind"))
            return
        }
        val message = GOAlertManager.getMessageAlertTimeBefore(context, reminder.title,
                GOAlertManager.from(context).alertTimeBefore)
        val link = String.format(Locale.US, "internal://%s/%d", GOUtils.getNameForType(reminder.objectType), reminder.objectId)
        listener.onNotificationBuildSuccess(GCNotification(payload.tag, message,
                GCAdvancedNotification(payload.tag, reminder.title, message, link), true))
    }

    override fun buildAsyncNotification(context: Context, listener: NotificationBuildListener) {
        // Each call starts a new thread, and the listener is then called on that thread, not on
        // the main one.
        thread { buildNotification(context, listener) }
    }

    private fun findReminder(context: Context): Reminder? {
        val database = GOSQLiteProvider.getInstance(context).database
        // The payload id is formatted into the query with Locale.US. use closes the cursor even
        // when the block returns early.
        database.rawQuery(String.format(Locale.US, Requests.REMINDER_REQUEST, payload.id), null).use { cursor ->
            if (cursor.moveToFirst()) {
                return Reminder(cursor.getInt(cursor.getColumnIndexOrThrow("ObjectType")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("Id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Title")) ?: "")
            }
        }
        database.rawQuery(PERFORMANCE_REQUEST, arrayOf(payload.id.toString())).use { cursor ->
            if (cursor.moveToFirst()) {
                // Only the first row counts. The object is the performance's artist, and a null
                // title becomes an empty string.
                return Reminder(GOUtils.BaseType.ARTIST, cursor.getInt(0), cursor.getString(1) ?: "")
            }
        }
        return null
    }

    companion object {
        private const val PERFORMANCE_REQUEST = "SELECT Artists._id, Artists.title FROM Performances, Artists " +
                "WHERE Performances._id = ? AND Artists._id = Performances.artist_id"
    }
}
