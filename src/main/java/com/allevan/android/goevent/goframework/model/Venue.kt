/*
 * Builds a venue from a database row or from explicit values, holding its titles, map coordinates,
 * pin styling, tags, links and optional rating. The cursor constructor sets the id through the
 * plain constructor, then loads titles, preferring the venue-prefixed columns. It reads
 * coordinates with 0.0 treated as absent and parses the pin color. Tags, links and rating load
 * only with a non-null context, and rating also needs the object_rating_enabled flag and a true
 * Rateable column.
 */
package com.allevan.android.goevent.goframework.model

import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.support.annotation.ColorInt
import android.util.Log

import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager
import com.allevan.android.goevent.goframework.manager.rate.model.Rating
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter
import com.allevan.android.goevent.goframework.util.GoLinkHelper
import com.allevan.android.goevent.modules.base.discover.models.Model

class Venue : Model {

    private val logTag = "Venue"
    override val modelType = 4

    override var id: Int

    var photoCredit: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var rating: Rating? = null
    var isRateable = false

    var title: String? = null
    var subtitle: String? = null
    var description: String? = null
    var photoSuffix: String? = null

    var pinImage: String? = null

    /**
     * Parsed color int, null when the PinColor column is empty or its text cannot be parsed.
     */
    @ColorInt
    var pinColor: Int? = null

    @Deprecated("Use @ColorInt pinColor instead")
    var pinColorString: String? = null

    var tags: List<GOTagManager.Tag>? = null

    var links: List<Link>? = null

    var listenLinks: List<Link>? = null

    constructor(
            id: Int,
            tags: List<GOTagManager.Tag>? = null,
            photoCredit: String? = null,
            latitude: Double? = null,
            longitude: Double? = null,
            rating: Rating? = null,
            isRateable: Boolean = false,

            title: String? = null,
            subtitle: String? = null,
            description: String? = null,
            photoSuffix: String? = null,

            pinImage: String? = null,
            @ColorInt pinColor: Int? = null,
            pinColorString: String? = null,

            links: List<Link>? = null,
            listenLinks: List<Link>? = null
    ) {
        this.id = id
        this.tags = tags
        this.photoCredit = photoCredit
        this.latitude = latitude
        this.longitude = longitude
        this.rating = rating
        this.isRateable = isRateable

        this.title = title
        this.subtitle = subtitle
        this.description = description
        this.photoSuffix = photoSuffix

        this.pinImage = pinImage
        this.pinColor = pinColor
        this.pinColorString = pinColorString

        this.links = links
        this.listenLinks = listenLinks
    }

    /**
     * Takes the id from the row's Id column; Show instead passes VenueId or -1 to the next
     * constructor.
     */
    constructor(cursor: Cursor, context: Context?) : this(cursor, GCCursor.getInt(cursor, "Id"), context)

    constructor(cursor: Cursor, id: Int, context: Context?) : this(id) {

        loadTitles(cursor)

        photoCredit         = GCCursor.getStringOrNull(cursor, "PhotoCredit")
        latitude            = loadCoordinate(cursor, "Latitude")
        longitude           = loadCoordinate(cursor, "Longitude")
        description         = GCCursor.getStringOrNull(cursor, "Description")
        photoSuffix         = GCCursor.getStringOrNull(cursor, "PhotoSuffix")
        pinImage            = GCCursor.getStringOrNull(cursor, "PinImage")
        val pinColorString  = GCCursor.getStringOrNull(cursor, "PinColor")

        // Color.parseColor accepts forms such as "#FF0000", giving 0xFFFF0000; an unparseable
        // string only logs, leaving pinColor null, and the raw string is still kept below.
        if (pinColorString != null) {
            try {
                pinColor                    = Color.parseColor(pinColorString)
            }
            catch (e: IllegalArgumentException) {
                Log.w(logTag, "Could not parse '$pinColorString' for pinColor")
            }
        }

        this.pinColorString = pinColorString

        if (context != null) {

            val tagsString = GCCursor.getStringOrNull(cursor, "Tags")
            tags = DetailViewFilteredFormatter(4, null).getTags(context, tagsString)

            // All six link columns go into one list, nulls included, and the same list feeds both
            // helpers, so links and listen links derive from the same values.
            val rawLinks = listOf(
                    GCCursor.getStringOrNull(cursor, "Link1"),
                    GCCursor.getStringOrNull(cursor, "Link2"),
                    GCCursor.getStringOrNull(cursor, "Link3"),
                    GCCursor.getStringOrNull(cursor, "Link4"),
                    GCCursor.getStringOrNull(cursor, "Link5"),
                    GCCursor.getStringOrNull(cursor, "Link6")
            )

            this.links = GoLinkHelper.createLinkItems(context, rawLinks)
            this.listenLinks = GoLinkHelper.createListenItems(context, rawLinks)

            // isRateable is read only when rating is enabled; with the flag off it stays false and
            // rating is null. The 4 passed here and to the tag formatter matches modelType.
            rating = if (GOConfigManager.from(context).getBoolean("object_rating_enabled")) {
                isRateable = GCCursor.getBoolean(cursor, "Rateable")
                if (isRateable) GORatingManager.from(context).getRating(4, id) else null
            } else {
                null
            }

        }

    }

    /**
     * Prefers VenueTitle and VenueSubtitle, falling back to plain Title and Subtitle when those
     * columns are absent. In a show row, Title is what Show reads for its default event, so the
     * prefixed columns keep the venue's name separate.
     */
    @Suppress("NAME_SHADOWING")
    private fun loadTitles(cursor: Cursor) {

        try {
            this.title = GCCursor.getString(cursor, "VenueTitle")
        }
        catch (e: IllegalArgumentException) {
            this.title = GCCursor.getStringOrNull(cursor, "Title")
            Log.w(logTag, "Column 'VenueTitle' does not exist")
        }

        try {
            this.subtitle = GCCursor.getString(cursor, "VenueSubtitle")
        }
        catch (e: IllegalArgumentException) {
            this.subtitle = GCCursor.getStringOrNull(cursor, "Subtitle")
            Log.w(logTag, "Column 'VenueSubtitle' does not exist")
        }

    }

    /**
     * Returns null for a null column or for exactly 0.0, so such a coordinate is never stored; for
     * example, latitude 0.0 gives null while 0.0001 is kept.
     */
    private fun loadCoordinate(cursor: Cursor, columnName: String): Double? {

        val coordinate = GCCursor.getDoubleOrNull(cursor, columnName)

        if      (coordinate == null)                return null
        else if (coordinate.compareTo(0.0) == 0)    return null // A coordinate of 0.0 counts as missing
        else                                        return coordinate

    }

}
