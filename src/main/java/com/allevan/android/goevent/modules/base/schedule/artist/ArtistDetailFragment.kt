/*
 * Shows the detail screen for one artist whose id comes from the fragment arguments, reading
 * everything from the local SQLite database. onCreate reads the id and loads the artist row.
 * onCreateView inflates the data-bound layout, attaches adapters to each list, and then loads the
 * shows, events and friends lists into the binding. The listener objects send link opens, screen
 * and activity starts, favorite-star updates and sharing back through this fragment. showsAdapter
 * and favoriteStar are only set once onCreateView runs, so callbacks that arrive earlier find them
 * null and do nothing.
 */
package com.allevan.android.goevent.modules.base.schedule.artist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.ArtistDetailsViewBinding
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.model.Artist
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.setGoDetailFavoriteIconState
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.adapters.BaseListAdapter
import com.allevan.android.goevent.modules.base.adapters.CoverLinksAdapter
import com.allevan.android.goevent.modules.base.adapters.FriendsAdapter
import com.allevan.android.goevent.modules.base.adapters.LinksAdapter
import com.allevan.android.goevent.modules.base.adapters.ShowsAdapter
import com.allevan.android.goevent.modules.base.adapters.TagsAdapter
import com.allevan.android.goevent.modules.base.schedule.DetailSharingHelper
import com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.ListenClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener

import java.util.ArrayList
import java.util.Locale

class ArtistDetailFragment : GOFragment() {
    private val logTag = "ArtistDetailFragment"

    /**
     * Fallback id used when the argument is missing; loadArtist then queries `_id = -1` and leaves
     * artist null unless a row has that id.
     */
    private val defaultId = -1
    private var eventId: Int = defaultId
    /**
     * One constant used three ways: as the type name in the metrics path, as the
     * `Shows.object_type` filter in loadShows, and as the type key for the friends lookup.
     */
    private val objectType = 2
    private var artist: Artist? = null
    private var showsAdapter: ShowsAdapter? = null
    private var favoriteStar: ImageView? = null

    @SuppressLint("DefaultLocale")
    override fun getMetricsViewName(): String = String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(objectType), eventId)

    /**
     * Used by linksRecycler; passes the fragment itself to GOUrlHelper along with the link url.
     */
    private val linkClickListener: LinkClickListener = object: LinkClickListener() {
        override fun openLink(context: Context, link: Link) {
            GOUrlHelper().openUrl(context, this@ArtistDetailFragment, link.url)
        }
    }

    /**
     * Shared by the cover adapter (when present) and the listen adapter, so both open links and
     * start activities the same way.
     */
    private val listenClickListener: ListenClickListener = object: ListenClickListener() {
        override fun openLink(context: Context, link: Link) {
            GOUrlHelper().openUrl(context, this@ArtistDetailFragment, link.url)
        }

        override fun startActivity(intent: Intent) {
            this@ArtistDetailFragment.startActivity(intent)
        }
    }

    /**
     * Shared by the shows list and the events list; starting a detail fragment goes through
     * GOFragment.startFragment with this fragment as the origin.
     */
    private val showClickListener: ShowClickListener = object: ShowClickListener() {
        override fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle) {
            this@ArtistDetailFragment.startFragment(this@ArtistDetailFragment, fragmentClass, args)
        }

        // Refreshes the row at this position in showsAdapter; before setupRecyclers has run the
        // safe call skips the refresh.
        override fun notifyItemChanged(position: Int?) {
            showsAdapter?.notifyItemFavoriteChanged(position)
        }

        override fun startActivity(intent: Intent) {
            this@ArtistDetailFragment.startActivity(intent)
        }
    }

    private val venueClickListener: VenueClickListener = object: VenueClickListener() {
        // A null intent means no map target could be built, so a warning is logged instead of
        // starting anything.
        override fun startMapFragment(intent: Intent?) {
            if (intent != null) {
                startActivity(intent)
            } else {
                Log.w(logTag, "Cannot locate venue: invalid coordinates or empty mapId.")
            }
        }
    }

    /**
     * Bound to the layout as its listener in onCreateView.
     */
    private val artistClickListener: ArtistClickListener = object: ArtistClickListener() {
        override fun onArtistFavoriteStateChanged(isFavorite: Boolean) {
            // favoriteStar is the view captured from the binding; if the view is not yet created,
            // the icon is left alone.
            favoriteStar?.let { setGoDetailFavoriteIconState(it, isFavorite) }
        }

        override fun onArtistShare(context: Context, artist: Artist?) {
            // Nothing is shown if the artist is null or the fragment has no activity;
            // metricsTarget is set before the dialog is created so sharing reports this screen's
            // metrics path.
            artist?.let {
                DetailSharingHelper(it).apply {
                    metricsTarget = metricsViewName
                    activity?.let { getSharingProvider(context, it).createDialog(activity).show() }
                }
            }
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both a null arguments bundle and a missing key give defaultId.
        this.eventId = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", defaultId) ?: defaultId
        // The artist is loaded only while attached to an activity; otherwise it stays null and the
        // binding's model is null.
        activity?.let { this.artist = loadArtist(it, eventId) }
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
        // attachToParent is false; the returned root view becomes the fragment's view.
        return DataBindingUtil.inflate<ArtistDetailsViewBinding>(inflater, R.layout.artist_details_view, container, false).apply {
             // Adapters and layout managers are attached before any list is assigned to the
             // binding.
             setupRecyclers(this)
            this@ArtistDetailFragment.favoriteStar = this.favoriteStar
            model = this@ArtistDetailFragment.artist
            listener = this@ArtistDetailFragment.artistClickListener
            activity?.let {
                // These three queries run synchronously on the calling thread during view
                // creation, and only when an activity is present.
                this.showList = loadShows(it, eventId)
                this.eventList = loadEvents(it, eventId)
                this.friendList = loadFriends(it, eventId)
            }
            // The subtitle area is shown only when the artist has a non-blank subtitle, style or
            // country.
            this.hasSubtitleWrapper = hasArtistDetails(this@ArtistDetailFragment.artist)
            // The favorite button appears only when the configured favorite mode equals
            // ArtistEvent.
            this.hasFavoriteButton = Constants.FavoriteMode.ArtistEvent == Config_Android.Features.Favorite.MODE
            model?.description?.let {
                // From API 24 the mode-taking overload is used; older devices use the
                // single-argument form.
                val html: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(it)
                }
                // The parsed HTML goes through GOUrlHelper before it is shown in the description
                // view.
                descriptionTextView.text = GOUrlHelper().transformedHtmlLinksToControllable(context, html)
            } ?: run {
                // Only a null description hides the view; an empty but non-null one is still
                // parsed and shown.
                descriptionTextView.visibility = View.GONE
            }
        }.root
    }

    private fun setupRecyclers(binding: ArtistDetailsViewBinding) {
        binding.tagsRecycler.setupRecycler(TagsAdapter())
        showsAdapter = ShowsAdapter(listener = showClickListener, venueListener = venueClickListener)
        binding.showsRecycler.setupRecycler(showsAdapter)
        // The cover list gets an adapter and a layout manager only for the Deezer partner;
        // otherwise it is left unconfigured.
        if(PartnerManager.instance.isDeezerPartner) {
            binding.coverRecycler.setupRecycler(CoverLinksAdapter(listener = listenClickListener), LinearLayoutManager.HORIZONTAL)
        }
        // The events list reuses ShowsAdapter with a different item layout and no venue listener.
        binding.eventsRecycler.setupRecycler(ShowsAdapter(layoutId = R.layout.details_artist_events_item, listener = showClickListener))
        binding.listenRecycler.setupRecycler(LinksAdapter(listener = listenClickListener))
        binding.linksRecycler.setupRecycler(LinksAdapter(listener = linkClickListener))
        binding.friendsRecycler.setupFriendsRecycler()
    }

    /**
     * Orientation defaults to vertical; the cover list passes horizontal.
     */
    private fun RecyclerView.setupRecycler(adapter: BaseListAdapter<*, *>?,
                                           @RecyclerView.Orientation orientation: Int = LinearLayoutManager.VERTICAL) {
        // A null adapter leaves whatever adapter the RecyclerView already had.
        adapter?.let { this.adapter = it }
        setHasFixedSize(false)
        // With nested scrolling off, each list does not scroll on its own.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(this@ArtistDetailFragment.context, orientation, false)
    }

    /**
     * Friends scroll horizontally, and the list is marked fixed-size, unlike the other lists.
     */
    private fun RecyclerView.setupFriendsRecycler() {
        adapter = FriendsAdapter()
        layoutManager = LinearLayoutManager(this@ArtistDetailFragment.context, LinearLayoutManager.HORIZONTAL, false)
        setHasFixedSize(true)
    }

    /**
     * Returns null when the cursor is null or no row matches; only the first row is read.
     */
    private fun loadArtist(context: Context, artId: Int): Artist? {
        var artist: Artist? = null

        // The id is formatted with %d, so only an integer reaches the SQL text.
        val query = String.format(Locale.US,
                "SELECT Artists._id            AS Id, Artists.title           AS Title, Artists.subtitle       AS Subtitle, Artists.photo_credit   AS PhotoCredit, Artists.photo_credit2  AS PhotoCredit2, Artists.photo_suffix   AS PhotoSuffix, Artists.photo_suffix2  AS PhotoSuffix2, Artists.description     AS Description, Artists.country         AS ArtistCountry, Artists.style           AS ArtistStyle, Artists.link1             AS Link1, Artists.link2             AS Link2, Artists.link3             AS Link3, Artists.link4             AS Link4, Artists.link5             AS Link5, Artists.link6             AS Link6, Artists.generic1       AS Generic1, Artists.generic2       AS Generic2, Artists.generic3       AS Generic3, Artists.generic4       AS Generic4, Artists.generic5       AS Generic5, Artists.generic6       AS Generic6, Artists.tags         AS Tags FROM Artists WHERE Artists._id = %1\$d"
                ,artId)

        val dbProvider = GOSQLiteProvider.getInstance(context)
        val cursor = GCSQLiteUtils.rawQuery(dbProvider.database, query)

        cursor?.apply {
            if (moveToFirst()) {
                artist = Artist(this, context)
            }
            // The cursor is closed whether or not a row was found.
            close()
        }

        return artist
    }

    /**
     * Finds the shows the artist performs in through Performances, joined to Events and Venues,
     * and returns them ordered by date, time and title.
     */
    private fun loadEvents(context: Context, artId: Int): List<Show> {
        val result = ArrayList<Show>()

        // %% becomes a literal % in the LIKE pattern. REPLACE drops every "the " in the lowercased
        // title, so "The Band of the Year" sorts as "band of year".
        val query = String.format(Locale.US,
                "SELECT DISTINCT Shows._id            AS ShowId, Shows.object_id       AS Id, Shows.ref_date AS ShowDateStart, Shows.time_start     AS ShowTimeStart, Shows.date_end       AS ShowDateEnd, Shows.time_end       AS ShowTimeEnd, Shows.object_id      AS ObjectId, Shows.object_type    AS ObjectType, Events.title          AS Title, Venues.title          AS VenueTitle, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable   AS Rateable, Events.photo_suffix   AS PhotoSuffix, Shows.tags         AS Tags, 1                          AS TagType, CASE WHEN LOWER(Events.title) LIKE 'the %%' THEN REPLACE(LOWER(Events.title), 'the ', '') ELSE LOWER(Events.title) END AS TitleOrder FROM Performances, Shows, Events, Venues WHERE Performances.artist_id = %1\$d AND Performances.show_id = Shows._id AND Shows.object_id = Events._id AND Shows.venue_id = Venues._id ORDER BY Shows.date_start, Shows.time_start, TitleOrder COLLATE LOCALIZED ASC"
                , artId)

        val dbProvider = GOSQLiteProvider.getInstance(context)
        val cursor = GCSQLiteUtils.rawQuery(dbProvider.database, query)

        cursor?.apply {
            while (moveToNext()) {
                val id = GCCursor.getInt(this, "Id")
                val showId = GCCursor.getInt(this, "ShowId")

                // Rows whose Shows.object_id is not positive are skipped.
                if (id > 0) {
                    result.add(Show(this, showId, context))
                }
            }
            close()
        }

        return result
    }

    /**
     * Lists this artist's own shows: `Shows.object_type` must equal objectType (%2$d) and
     * `Shows.object_id` the artist id (%1$d).
     */
    private fun loadShows(context: Context, artId: Int): List<Show> {
        val result = ArrayList<Show>()

        val query = String.format(Locale.US,
                        "SELECT DISTINCT Shows._id            AS ShowId, Venues.title         AS VenueTitle, Shows.price          AS ShowPrice, Shows.link_ticket    AS ShowLinkTicket, Shows.ref_date       AS RefDate, Shows.date_start     AS ShowDateStart, Shows.time_start     AS ShowTimeStart, Shows.date_end       AS ShowDateEnd, Shows.time_end       AS ShowTimeEnd, Venues.subtitle      AS VenueSubtitle, Venues.gps_latitude  AS Latitude, Venues.gps_longitude AS Longitude, Venues._id           AS VenueId, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable   AS Rateable, Shows.tags           AS Tags FROM Shows, Venues, Artists WHERE Shows.object_type = %2\$d AND Shows.object_id = %1\$d AND Artists._id = Shows.object_id AND Shows.venue_id = Venues._id AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start",
                        artId, objectType)

        val dbProvider = GOSQLiteProvider.getInstance(context)
        val cursor = GCSQLiteUtils.rawQuery(dbProvider.database, query)

        cursor?.apply {
            while (moveToNext()) {
                val id = GCCursor.getInt(this, "ShowId")
                val refDate = GCCursor.getDate(this, "RefDate")

                // A row is kept only if ShowId is positive and RefDate is non-null as read by
                // GCCursor.getDate.
                if (id > 0 && refDate != null) {
                    result.add(Show(this, id, context))
                }
            }
            close()
        }

        return result
    }

    private fun loadFriends(context: Context, artId: Int): List<Friend>? {
        // Returns null when the manager returns null; otherwise the result is copied into a new
        // ArrayList.
        return GOFavoriteManager.from(context)
                .getObjectFavoritedByFriends(objectType, artId)
                ?.let { ArrayList(it) }
    }

    // True when at least one of subtitle, style or country has text
    private fun hasArtistDetails(artist: Artist?): Boolean {
        // With a null artist each isNullOrBlank() is true, so the result is false.
        return (artist?.subtitle.isNullOrBlank().not()
                || artist?.style.isNullOrBlank().not()
                || artist?.country.isNullOrBlank().not())
    }

    /**
     * favoriteStar and showsAdapter keep the values set in onCreateView after this call; the next
     * onCreateView overwrites them.
     */
    @Override
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
