/*
 * Holds one event, built either from explicit values or from a database cursor. The cursor
 * constructors delegate to the value constructor with only the id, then copy the text columns.
 * With a Context, they also resolve tags, favorite status and link lists under type code 0. Last,
 * an empty subtitle is filled from the venue title, with or without a Context.
 */
package com.allevan.android.goevent.goframework.model

import android.content.Context
import android.database.Cursor
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter
import com.allevan.android.goevent.goframework.util.GoLinkHelper
import com.allevan.android.goevent.modules.base.discover.models.Model

/**
 * THIS IS A DATABASE ROW FOR EVENTS
 */

class Event : Model, ShowObject {
    override var id: Int = 0
    override var tags: List<GOTagManager.Tag>? = null
    override var photoCredit: String? = null
    override var title: String? = null
    override var subtitle: String? = null
    override var description: String? = null
    /* Public Variables */
    override var photoSuffix: String? = null
    var links: List<Link>? = null
    var listenLinks: List<Link>? = null
    private val typeName = "Event"
    override val modelType: Int
        get() = 0

    var isFavorite = false
    /**
     * Read in the cursor constructor body, after property initializers have run. The favorite
     * lookup happens only when the configured mode equals ArtistEvent.
     */
    private val favoriteEnabled = Constants.FavoriteMode.ArtistEvent == Config_Android.Features.Favorite.MODE

    constructor(
            id: Int,
            tags: List<GOTagManager.Tag>? = null,
            photoCredit: String? = null,
            title: String? = null,
            subtitle: String? = null,
            description: String? = null,
            photoSuffix: String? = null,
            links: List<Link>? = null,
            listenLinks: List<Link>? = null,
            isFavorite: Boolean = false
    ) : super() {
        this.id = id
        this.tags = tags
        this.photoCredit = photoCredit
        this.title = title
        this.subtitle = subtitle
        this.description = description
        this.photoSuffix = photoSuffix
        this.links = links
        this.listenLinks = listenLinks
        this.isFavorite = isFavorite
    }

    /**
     * Reads the Id column and forwards it to the three-argument constructor.
     */
    constructor(cursor: Cursor, context: Context?) : this(cursor, GCCursor.getInt(cursor, "Id"), context) {}

    /**
     * Unlike Artist, this reads no style, country or cover links. Type code 0 matches modelType
     * and is passed to the formatter and the favorite lookup.
     */
    constructor(cursor: Cursor, id: Int, context: Context?) : this(id) {
        photoCredit = GCCursor.getStringOrNull(cursor, "PhotoCredit")
        title = GCCursor.getStringOrNull(cursor, "Title")
        subtitle = GCCursor.getStringOrNull(cursor, "Subtitle")
        description = GCCursor.getStringOrNull(cursor, "Description")
        photoSuffix = GCCursor.getStringOrNull(cursor, "PhotoSuffix")

        if (context != null) {
            tags = DetailViewFilteredFormatter(0, null).getTags(context, GCCursor.getStringOrNull(cursor, "Tags"))
            if (favoriteEnabled) {
                isFavorite = GOFavoriteManager.from(context).isFavoriteBaseObject(0, id)
            }

            // The six link columns are kept in order with nulls, and one list feeds both
            // createLinkItems and createListenItems.
            val links = listOf(
                    GCCursor.getStringOrNull(cursor, "Link1"),
                    GCCursor.getStringOrNull(cursor, "Link2"),
                    GCCursor.getStringOrNull(cursor, "Link3"),
                    GCCursor.getStringOrNull(cursor, "Link4"),
                    GCCursor.getStringOrNull(cursor, "Link5"),
                    GCCursor.getStringOrNull(cursor, "Link6")
            )
            this.links = GoLinkHelper.createLinkItems(context, links)
            listenLinks = GoLinkHelper.createListenItems(context, links)
        }

        // This runs even when the Context is null. Both a null and an empty Subtitle trigger the
        // VenueTitle read, and that column may itself be null.
        if (subtitle.isNullOrEmpty()) {
            // Try to get subtitle from venueTitle
            subtitle = GCCursor.getStringOrNull(cursor, "VenueTitle")
        }
    }
}
