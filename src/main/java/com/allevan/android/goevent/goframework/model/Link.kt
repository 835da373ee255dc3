/*
 * Describes a recognized link: its type, defaulting to UNKNOWN, its URL, and an optional title,
 * image name and Intent.
 */
package com.allevan.android.goevent.goframework.model

import android.content.Intent
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer

data class Link(val type: GOLinkRecognizer.LinkType? = GOLinkRecognizer.LinkType.UNKNOWN,
                 val url: String,
                 val title: String? = null,
                 val imageName: String? = null,
                 val intent: Intent? = null) {

    /**
     * Returns only the url, so string conversions show just the address.
     */
    override fun toString(): String {
        return url
    }
}
