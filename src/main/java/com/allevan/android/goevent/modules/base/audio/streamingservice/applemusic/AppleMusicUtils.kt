/*
 * Turns an Apple Music or iTunes web link into the Apple Music API catalog URL of the album,
 * playlist or song it names. Callers first call getType to classify the link, then pass that type
 * to resolveUrl. resolveUrl takes the storefront and id from the link's path and query. A link
 * whose type is null has no catalog URL to build.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.net.Uri
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils

/**
 * Reads an Apple Music / iTunes link, e.g. "https://itunes.apple.com/fr/album/name/1440857781"
 * (album), the same with "?i=1440857786" (song of the album) or
 * "https://itunes.apple.com/fr/playlist/name/pl.u-aZb0kDVFPe6gA" (playlist), and gives the Apple
 * Music API catalog URL of what it points to.
 */
class AppleMusicUtils {

    /**
     * path is the catalog collection name that resolveUrl puts between the storefront and the id.
     */
    enum class Type(val path: String) {
        Album("albums"),
        Playlist("playlists"),
        Song("songs")
    }

    /**
     * The kind of resource the link points to, or null when it is not a catalog link.
     */
    fun getType(url: String): Type? {
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        // The order matters: a playlist link counts as a playlist even with an "i" query. An album
        // link that has "i" names one of its songs, so ".../fr/album/name/1440857781?i=1440857786"
        // gives Song.
        return when {
            segments.contains("playlist") -> Type.Playlist
            segments.contains("song") -> Type.Song
            segments.contains("album") && uri.getQueryParameter("i") != null -> Type.Song
            segments.contains("album") -> Type.Album
            else -> null
        }
    }

    /**
     * "https://api.music.apple.com/v1/catalog/<storefront>/<albums|playlists|songs>/<id>", the
     * storefront being the country of the link ("us" when it has none).
     */
    fun resolveUrl(url: String, type: Type): String {
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        // Only a two-letter first segment counts as a country. For ".../album/name/123" the first
        // segment is "album", five letters, so the storefront is "us".
        val storefront = segments.firstOrNull()?.takeIf { it.length == 2 } ?: DEFAULT_STOREFRONT
        // Example: the album link with "?i=1440857786" and type Song gives
        // ".../catalog/fr/songs/1440857786". The id falls back to the last path segment, which
        // throws when the path is empty. A leading "id" is stripped from whichever id is chosen.
        val id = when (type) {
            Type.Song -> uri.getQueryParameter("i") ?: segments.last()
            Type.Playlist -> segments.firstOrNull { it.startsWith("pl.") } ?: segments.last()
            Type.Album -> segments.last()
        }.removePrefix("id")
        return String.format("%s/%s/%s/%s", CATALOG_URL, storefront, type.path, id)
    }

    companion object {
        private val CATALOG_URL = GOWebServiceUtils.local("https://api.music.apple.com/v1/catalog")
        private const val DEFAULT_STOREFRONT = "us"
    }
}
