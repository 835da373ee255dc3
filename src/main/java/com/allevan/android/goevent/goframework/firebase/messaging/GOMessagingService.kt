/*
 * Turns each incoming data message into a posted notification, and hands every new token to the
 * registration service. Only the message's data map is read.
 */
package com.allevan.android.goevent.goframework.firebase.messaging

import com.allevan.android.goevent.goframework.manager.GONotificationManager
import com.allevan.android.goevent.goframework.notification.GCNotificationBuilder
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the app's pushes: the data message (type, id, message) becomes a GCNotificationPayload,
 * built by GCNotificationBuilder and posted by GONotificationManager. A new token is registered
 * again on the back end by GOMessagingRegistrationService.
 */
class GOMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A missing type, or one that is not an integer (for example "abc"), drops the message
        // with no notification. The id and message may be null and are passed on as they are.
        val type = data["type"]?.toIntOrNull() ?: return
        GONotificationManager.getInstance(this).notify(GCNotificationBuilder(GCNotificationPayload(type, data["id"], data["message"])))
    }

    override fun onNewToken(token: String) {
        // The intent carrying the token is built on the application context, and the registration
        // service does the back-end work.
        startService(GOMessagingRegistrationService.newRegisterIntent(applicationContext, token))
    }
}
