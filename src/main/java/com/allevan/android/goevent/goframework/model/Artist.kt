/*
 * Holds one artist, built either from explicit values or from a database cursor. The cursor
 * constructors first delegate to the value constructor with only the id. They then copy the text
 * columns. Only when a Context is given do they resolve tags, favorite status and link lists
 * through the formatter, the favorite manager and the link helper. Without a Context, those fields
 * keep their null or false defaults.
 */
package com.allevan.android.goevent.goframework.model

import android.content.Context
import android.database.Cursor
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter
import com.allevan.android.goevent.goframework.util.GoLinkHelper
import com.allevan.android.goevent.modules.base.discover.models.Model

/**
 * THIS IS A DATABASE ROW FOR ARTISTS
 */

class Artist : Model, ShowObject {
    override var id: Int = 0
    override var tags: List<GOTagManager.Tag>? = null
    override var photoCredit: String? = null
    override var title: String? = null
    override var subtitle: String? = null
    override var description: String? = null
    /* Public Variables */
    var style: String? = null
    var country: String? = null
    override var photoSuffix: String? = null
    var links: List<Link>? = null
    var listenLinks: List<Link>? = null
    var coverLinks: List<Link>? = null
    /**
     * Type code 2 is the same value the cursor constructor passes to DetailViewFilteredFormatter
     * and isFavoriteBaseObject.
     */
    override val modelType: Int
        get() = 2

    var isFavorite = false
    /**
     * Property initializers run before any secondary constructor body, so this is already set when
     * the cursor constructor reads it.
     */
    private val favoriteEnabled = Constants.FavoriteMode.ArtistEvent == Config_Android.Features.Favorite.MODE

    constructor(
            id: Int,
            tags: List<GOTagManager.Tag>? = null,
            photoCredit: String? = null,
            title: String? = null,
            subtitle: String? = null,
            description: String? = null,
            style: String? = null,
            country: String? = null,
            photoSuffix: String? = null,
            links: List<Link>? = null,
            listenLinks: List<Link>? = null,
            isFavorite: Boolean = false,
            coverLinks: List<Link>? = null
    ) : super() {
        this.id = id
        this.tags = tags
        this.photoCredit = photoCredit
        this.title = title
        this.subtitle = subtitle
        this.description = description
        this.style = style
        this.country = country
        this.photoSuffix = photoSuffix
        this.links = links
        this.listenLinks = listenLinks
        this.isFavorite = isFavorite
        this.coverLinks = coverLinks
    }

    /**
     * Reads the Id column and forwards it; callers that already hold the id can call the
     * three-argument form and skip this read.
     */
    constructor(cursor: Cursor, context: Context?) : this(cursor, GCCursor.getInt(cursor, "Id"), context) {}

    /**
     * Delegating to this(id) gives every other field its default first. A null text column leaves
     * its field null, and style and country come from the ArtistStyle and ArtistCountry columns.
     */
    constructor(cursor: Cursor, id: Int, context: Context?) : this(id) {
        photoCredit = GCCursor.getStringOrNull(cursor, "PhotoCredit")
        title = GCCursor.getStringOrNull(cursor, "Title")
        subtitle = GCCursor.getStringOrNull(cursor, "Subtitle")
        description = GCCursor.getStringOrNull(cursor, "Description")
        style = GCCursor.getStringOrNull(cursor, "ArtistStyle")
        country = GCCursor.getStringOrNull(cursor, "ArtistCountry")
        photoSuffix = GCCursor.getStringOrNull(cursor, "PhotoSuffix")

        if (context != null) {
            tags = DetailViewFilteredFormatter(2, null).getTags(context, GCCursor.getStringOrNull(cursor, "Tags"))
            if (favoriteEnabled) {
                isFavorite = GOFavoriteManager.from(context).isFavoriteBaseObject(2, id)
            }
            // All six link columns are gathered in order Link1 to Link6, nulls included. The same
            // list feeds the general links, the listen links and, for the Deezer partner, the
            // cover links.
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

            // When this check fails, coverLinks keeps the null it got from the delegated
            // constructor.
            if (PartnerManager.instance.isDeezerPartner) {
                coverLinks = GoLinkHelper.createCoverListenItems(context, links)
            }
        }
    }
}
