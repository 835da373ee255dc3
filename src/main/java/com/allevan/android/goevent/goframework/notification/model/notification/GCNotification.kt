/*
 * Plain value of a notification to post; title and link are read through the optional rich
 * content.
 */
package com.allevan.android.goevent.goframework.notification.model.notification

/**
 * A notification ready to post: its id, message, optional rich content (title, link), and
 * whether it is shown in the system tray.
 */
data class GCNotification(
        val id: String?,
        val message: String?,
        val advancedNotification: GCAdvancedNotification?,
        val display: Boolean
) {
    /**
     * Without rich content, both title and link read as null.
     */
    constructor(id: String?, message: String?, display: Boolean) : this(id, message, null, display)

    val title: String?
        get() = advancedNotification?.title

    val link: String?
        get() = advancedNotification?.link
}
