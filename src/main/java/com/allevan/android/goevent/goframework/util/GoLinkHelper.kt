/*
 * Each public call parses the whole raw list again and filters the result by link type. The link
 * and listen calls therefore split one list into two separate groups, each in the original order.
 */
package com.allevan.android.goevent.goframework.util

import android.content.Context
import com.allevan.android.goevent.goframework.model.Link
import java.util.Locale

/**
 * Builds the link rows of the detail screens from the raw Link1..Link6 column values. A raw value
 * is "url" or "label|url". Audio links (Spotify, Deezer, SoundCloud, Qobuz, Apple Music) become
 * listen items that open the player, mail and phone links listen items that start their own intent
 * (send, dial); the others become plain links.
 */
object GoLinkHelper {

    /**
     * Mail and phone types are grouped with the audio ones, which keeps them out of
     * createLinkItems.
     */
    private val listenTypes = setOf(
            GOLinkRecognizer.LinkType.SPOTIFY,
            GOLinkRecognizer.LinkType.DEEZER,
            GOLinkRecognizer.LinkType.SOUNDCLOUD,
            GOLinkRecognizer.LinkType.QOBUZ,
            GOLinkRecognizer.LinkType.APPLEMUSIC,
            GOLinkRecognizer.LinkType.MAIL,
            GOLinkRecognizer.LinkType.TEL)

    fun createLinkItems(context: Context, links: List<String?>): List<Link> =
            parse(context, links).filter { it.type !in listenTypes }

    fun createListenItems(context: Context, links: List<String?>): List<Link> =
            parse(context, links).filter { it.type in listenTypes }

    /**
     * The Deezer links, shown with their cover for the Deezer partner.
     */
    fun createCoverListenItems(context: Context, links: List<String?>): List<Link> =
            parse(context, links).filter { it.type == GOLinkRecognizer.LinkType.DEEZER }

    private fun parse(context: Context, links: List<String?>): List<Link> {
        val recognizer = GOLinkRecognizer()
        val result = ArrayList<Link>()
        for (raw in links) {
            // Null, empty or whitespace-only entries produce no row.
            if (raw.isNullOrBlank()) {
                continue
            }
            // limit = 2 splits only at the first '|': 'A|B|C' gives label 'A' and url 'B|C', while
            // a value with no '|' has no label.
            val parts = raw.split("|", limit = 2)
            val label = if (parts.size > 1) parts[0].trim() else null
            val rawUrl = parts[parts.size - 1].trim()
            val type = recognizer.getLinkType(rawUrl)
            // The type is recognized on the raw url, then drives both the sanitizing and the
            // intent built from the sanitized url.
            val url = GOLinkRecognizer.sanitizeLink(type, rawUrl)
            // An empty label falls back to the raw, unsanitized url as the title. The image name
            // lowercases the enum name with Locale.US, so MAIL gives link_mail.
            result.add(Link(type = type,
                    url = url,
                    title = if (label.isNullOrEmpty()) rawUrl else label,
                    imageName = "link_" + type.name.toLowerCase(Locale.US),
                    intent = GOLinkRecognizer.getLinkIntent(context, type, url)))
        }
        return result
    }
}
