package com.allevan.android.goevent.goframework.notification.model.notification

import com.google.gson.annotations.SerializedName

/**
 * Rich content of an alert, as the alerts API gives it (ALERT_PATH_GET_ITEM answers a list of
 * them): a title, a message, and a link opened when the notification is tapped.
 */
data class GCAdvancedNotification(
        @SerializedName("id") val id: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("link") val link: String? = null
)
