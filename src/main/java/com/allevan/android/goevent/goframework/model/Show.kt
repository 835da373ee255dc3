/*
 * Builds a show from one database row, pairing a venue with the event or artist shown there, plus
 * dates, price, ticket link, tags and favorite state. The cursor constructors first delegate to
 * the plain constructor to set the id, then read each column. Venue and show object are tried from
 * their id columns, and only what is still null at the end is rebuilt by loadVenue and
 * loadDefaultEvent. Tags and favorite state need a non-null context and keep their defaults
 * without one.
 */
package com.allevan.android.goevent.goframework.model

import android.content.Context
import android.database.Cursor
import android.util.Log

import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter
import com.allevan.android.goevent.modules.base.discover.models.Model

import java.util.Date

class Show : Model {

    /**
     * Evaluated per instance at construction; favorite state is looked up only when the configured
     * favorite mode targets shows.
     */
    private val favoriteEnabled = Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show

    private val logTag = "Show"
    override val modelType = 1

    override var id: Int

    var refDate: Date? = null
    var startDate: Date? = null
    var startTime: Date? = null
    var endDate: Date? = null
    var endTime: Date? = null

    var venue: Venue? = null
    var showObject: ShowObject? = null
    var price: String? = null
    var linkTicket: String? = null
    var tags: List<GOTagManager.Tag>? = null
    var isFavorite: Boolean = false

    constructor(
            id: Int,
            tags: List<GOTagManager.Tag>? = null,
            venue: Venue? = null,
            refDate: Date? = null,
            startDate: Date? = null,
            startTime: Date? = null,
            endDate: Date? = null,
            endTime: Date? = null,
            showObject: ShowObject? = null,
            price: String? = null,
            linkTicket: String? = null,
            isFavorite: Boolean = false
    ) {
        this.id = id
        this.tags = tags
        this.venue = venue
        this.refDate = refDate
        this.startDate = startDate
        this.startTime = startTime
        this.endDate = endDate
        this.endTime = endTime
        this.showObject = showObject
        this.price = price
        this.linkTicket = linkTicket
        this.isFavorite = isFavorite
    }


    /**
     * Takes the show id from the row's Id column and hands over to the full cursor constructor.
     */
    constructor(cursor: Cursor, context: Context?) : this(cursor, GCCursor.getInt(cursor, "Id"), context)


    constructor(cursor: Cursor, id: Int, context: Context?) : this(id) {

        try {

            val venueId = GCCursor.getInt(cursor, "VenueId")
            // The venue is read from this same row with no context, so it gets titles, coordinates
            // and pin data but no tags, links or rating; a missing VenueId column leaves it null
            // for the fallback at the end.
            this.venue = Venue(cursor, venueId, null)

        } catch (e: IllegalArgumentException) {
            Log.w(logTag, "Column 'VenueId' does not exist")
        }

        this.refDate = GCCursor.getDateOrNull(cursor, "RefDate")
        this.startDate = GCCursor.getDateOrNull(cursor, "ShowDateStart")
        this.startTime = GCCursor.getTime(cursor, "ShowTimeStart")

        this.endDate = GCCursor.getDateOrNull(cursor, "ShowDateEnd")
        // End time is read only when this config flag is set; otherwise it stays null even if the
        // row holds a value.
        this.endTime = if (GOConfigManager.from(context).getBoolean("schedule_is_endtime_displayed"))
            GCCursor.getTime(cursor, "ShowTimeEnd") else null


        this.price = GCCursor.getStringOrNull(cursor, "ShowPrice")
        this.linkTicket = GCCursor.getStringOrNull(cursor, "ShowLinkTicket")

        if (context != null) {

            val tagsString = GCCursor.getStringOrNull(cursor, "Tags")
            // The 1 passed here and to the favorite lookup matches this class's modelType.
            tags = DetailViewFilteredFormatter(1, null).getTags(context, tagsString)
            if (favoriteEnabled) {
                val favoriteManager = GOFavoriteManager.from(context)
                isFavorite = favoriteManager.isFavoriteBaseObject(1, id)
            }
        }

        // Any IllegalArgumentException raised in this block leaves showObject null; otherwise
        // ObjectType 2 gives an Artist and, for example, ObjectType 7 gives an Event, each with
        // ObjectId as its id.
        try {

            val showObjectType = GCCursor.getInt(cursor, "ObjectType")
            val showObjectId = GCCursor.getInt(cursor, "ObjectId")

            // Type 2 is an artist, anything else is read as an event
            this.showObject = when (showObjectType) {
                0    -> Event(cursor, showObjectId, context)
                2    -> Artist(cursor, showObjectId, context)
                else -> Event(cursor, showObjectId, context)
            }

        } catch (e: IllegalArgumentException) {
            Log.w(logTag, "Column 'ObjectType' does not exist")
        }

        // These fallbacks run last so they fill only what the id-based reads above left null.
        if (venue == null) {
            venue = loadVenue(cursor)
        }

        if (showObject == null) {
            showObject = loadDefaultEvent(cursor)
        }
    }

    /**
     * Builds a venue with id -1 from this row when a VenueTitle column exists and holds a value;
     * returns null if the column is absent or its value is null.
     */
    @Suppress("NAME_SHADOWING")
    private fun loadVenue(cursor: Cursor): Venue? {
        try {
            val venueTitle = GCCursor.getString(cursor, "VenueTitle")
            if (venueTitle != null) {
                return Venue(cursor, -1, null)
            }
        } catch (e: IllegalArgumentException) {
            Log.w(logTag, "Column 'VenueTitle' does not exist")
        }

        return null
    }

    /**
     * Makes a bare Event carrying only the row's Id and Title; returns null if a read throws,
     * leaving showObject null.
     */
    @Suppress("NAME_SHADOWING")
    private fun loadDefaultEvent(cursor: Cursor): Event? {
        try {
            val title = GCCursor.getStringOrNull(cursor, "Title")
            val id    = GCCursor.getInt(cursor, "Id")

            return Event(id = id, title = title)

        } catch (e: IllegalArgumentException) {
            Log.w(logTag, "Column 'Title' does not exist")
            return null
        }
    }

}
