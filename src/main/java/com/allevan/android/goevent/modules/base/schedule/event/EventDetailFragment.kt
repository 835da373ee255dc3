/*
 * Shows one event's detail screen. The event row, its shows with their venues, its performing
 * artists and the friends who favorited it are read from the local SQLite database and handed to a
 * data-bound layout. onCreate loads the event once from the id in the arguments; onCreateView
 * builds the recyclers first and then binds the event, lists, listeners and description. The
 * listener objects send clicks back to this fragment so that it opens URLs, starts activities or
 * fragments and refreshes the favorite star or a show row.
 */
package com.allevan.android.goevent.modules.base.schedule.event

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.EventDetailsViewBinding
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.model.Event
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.goframework.model.Performance
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.setGoDetailFavoriteIconState
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.adapters.BaseListAdapter
import com.allevan.android.goevent.modules.base.adapters.FriendsAdapter
import com.allevan.android.goevent.modules.base.adapters.LinksAdapter
import com.allevan.android.goevent.modules.base.adapters.PerformancesAdapter
import com.allevan.android.goevent.modules.base.adapters.ShowsAdapter
import com.allevan.android.goevent.modules.base.adapters.TagsAdapter
import com.allevan.android.goevent.modules.base.schedule.DetailSharingHelper
import com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.ListenClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.PerformanceClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener

import java.util.Locale

class EventDetailFragment : GOFragment() {

    /**
     * Log tag, used only when a venue cannot be opened on a map.
     */
    private val tag = "ArtistDetailFragment"
    /**
     * Fallback id used when the arguments are missing or lack the event id extra.
     */
    private val noEventId = -1

    private var eventId: Int = 0
    /**
     * Only read, never assigned here, so it keeps its initial 0 unless changed elsewhere; it feeds
     * the metrics path and the friends lookup.
     */
    private var objectType: Int = 0
    /**
     * Loaded once in onCreate and stays null if no Events row matches eventId or no activity was
     * attached.
     */
    private var event: Event? = null
    /**
     * Set in setupRecyclers so that showClickListener can refresh one row's favorite state; null
     * before the view exists.
     */
    private var showsAdapter: ShowsAdapter? = null
    /**
     * Taken from the binding in onCreateView so that eventClickListener can update the star
     * without holding the whole binding.
     */
    private var favoriteStar: ImageView? = null

    /**
     * Builds the analytics path from the type name and event id, e.g. eventId 42 gives
     * "/schedule/detail/<name>/42"; Locale.US keeps the digits in ASCII whatever the device
     * locale.
     */
    override fun getMetricsViewName(): String {
        return String.format(
                Locale.US,
                "/schedule/detail/%s/%s",
                GOUtils.getNameForType(objectType),
                eventId
        )
    }

    /**
     * Handles taps on the general links list; each URL goes through GOUrlHelper with this fragment
     * as the host.
     */
    private val linkClickListener = object : LinkClickListener() {
        override fun openLink(context: Context, link: Link) {
            GOUrlHelper().openUrl(context, this@EventDetailFragment, link.url)
        }
    }

    /**
     * Listener for the listen-links recycler, which may either start a ready-made intent or open a
     * link's URL.
     */
    private val listenClickListener = object : ListenClickListener() {
        override fun startActivity(intent: Intent) {
            this@EventDetailFragment.startActivity(intent)
        }

        override fun openLink(context: Context, link: Link) {
            GOUrlHelper().openUrl(context, this@EventDetailFragment, link.url)
        }
    }

    /**
     * Sends a tapped performance to the fragment class and arguments chosen by the listener,
     * hosted by this fragment.
     */
    private val performanceClickListener = object : PerformanceClickListener() {
        override fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle) {
            startFragment(this@EventDetailFragment, fragmentClass, args)
        }
    }

    private val showClickListener = object : ShowClickListener() {

        override fun startActivity(intent: Intent) {
            this@EventDetailFragment.startActivity(intent)
        }

        override fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle) {
            startFragment(this@EventDetailFragment, fragmentClass, args)
        }

        // Redraws only the tapped show row after its favorite changes; it does nothing if the
        // adapter has not been created yet.
        override fun notifyItemChanged(position: Int?) {
            showsAdapter?.notifyItemFavoriteChanged(position)
        }
    }

    private val eventClickListener = object : EventClickListener() {

        // Keeps the header star in step with the new favorite state; this is skipped if the view
        // was never created.
        override fun onEventFavoriteStateChanged(isFavorite: Boolean) {
            favoriteStar?.let { setGoDetailFavoriteIconState(it, isFavorite) }
        }

        // Shares only a non-null event. The helper is tagged with this screen's metrics name, and
        // the dialog is shown only while the fragment is attached to an activity.
        override fun onEventShare(context: Context, event: Event?) {
            event?.let {
                val detailSharingHelper = DetailSharingHelper(it)
                detailSharingHelper.metricsTarget = metricsViewName
                activity?.let { fragmentActivity ->
                    detailSharingHelper.getSharingProvider(context, fragmentActivity)
                            .createDialog(activity)
                            .show()
                }
            }
        }
    }

    private val venueClickListener = object : VenueClickListener() {
        override fun startMapFragment(intent: Intent?) {
            // A null intent means the venue could not be mapped, so a warning is logged instead of
            // starting an activity.
            intent?.let { startActivity(it) } ?: Log.w(tag, "Cannot locate venue: invalid coordinates or empty mapId.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null arguments bundle or a missing extra both end as -1.
        eventId = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", noEventId) ?: noEventId

        // The event is loaded here, once, and not again on each view creation; without an activity
        // it stays null.
        activity?.let { event = loadEvent(it, eventId) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        val binding = DataBindingUtil.inflate<EventDetailsViewBinding>(inflater, R.layout.event_details_view, container, false)

        favoriteStar = binding.favoriteStar

        // Adapters and layout managers must be in place before the lists are bound below, so that
        // the bound data has an adapter to reach.
        setupRecyclers(binding)

        binding.model = event
        binding.listener = eventClickListener
        // The three lists are queried on every view creation, unlike the event, and are left
        // unbound when no activity is attached.
        activity?.let {
            binding.showList = loadShows(it, eventId)
            binding.speakerList = loadPerformances(it, eventId)
            binding.friendList = loadFriends(it, eventId)
        }

        // The favorite button shows only when the configured favorite mode is ArtistEvent.
        binding.hasFavoriteButton = Constants.FavoriteMode.ArtistEvent == Config_Android.Features.Favorite.MODE

        // With no event or no description the text view is hidden. Otherwise the HTML is parsed
        // with the API 24+ call or the deprecated one on older versions, and its links are made
        // clickable through GOUrlHelper.
        binding.model?.description?.let { desc ->
            val spanned = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(desc)
            }

            binding.descriptionTextView.text = GOUrlHelper().transformedHtmlLinksToControllable(context, spanned)
        } ?: run {
            binding.descriptionTextView.visibility = View.GONE
        }

        return binding.root
    }

    /**
     * Every list gets a vertical linear layout from configureRecycler except friends, which
     * scrolls horizontally. The listen and links lists both use LinksAdapter, but with different
     * listeners.
     */
    private fun setupRecyclers(binding: EventDetailsViewBinding) {
        binding.tagsRecycler.configureRecycler(TagsAdapter())

        showsAdapter = ShowsAdapter(listener = showClickListener, venueListener = venueClickListener)
        binding.showsRecycler.configureRecycler(showsAdapter)

        binding.speakersRecycler.configureRecycler(PerformancesAdapter(listener = performanceClickListener))
        binding.listenRecycler.configureRecycler(LinksAdapter(listener = listenClickListener))
        binding.linksRecycler.configureRecycler(LinksAdapter(listener = linkClickListener))
        configureFriendsRecycler(binding.friendsRecycler)
    }

    /**
     * A null adapter leaves the current one in place but still sets the layout. Nested scrolling
     * is turned off so that the list does not handle its own scroll gestures.
     */
    private fun RecyclerView.configureRecycler(adapter: BaseListAdapter<*, *>?) {
        adapter?.let { this.adapter = it }
        layoutManager = LinearLayoutManager(this@EventDetailFragment.context, LinearLayoutManager.VERTICAL, false)
        setHasFixedSize(false)
        isNestedScrollingEnabled = false
    }

    /**
     * The parameter is the event id. The query returns at most the one row whose _id matches, and
     * the columns are aliased to the names that the Event constructor reads from the cursor.
     */
    private fun loadEvent(context: Context, venueId: Int): Event? {

        val query = String.format(Locale.US, "SELECT Events._id             AS Id, " +

                // Strings.
                "Events.title            AS Title, " +
                "Events.subtitle        AS Subtitle, " +
                "Events.photo_credit    AS PhotoCredit, " +
                "Events.photo_credit2    AS PhotoCredit2, " +
                "Events.photo_suffix   AS PhotoSuffix, " +
                "Events.photo_suffix2  AS PhotoSuffix2, " +
                "Events.description        AS Description, " +
                "Events.link1            AS Link1, " +
                "Events.link2            AS Link2, " +
                "Events.link3            AS Link3, " +
                "Events.link4            AS Link4, " +
                "Events.link5            AS Link5, " +
                "Events.link6            AS Link6, " +
                "Events.generic1        AS Generic1, " +
                "Events.generic2        AS Generic2, " +
                "Events.generic3        AS Generic3, " +
                "Events.generic4        AS Generic4, " +
                "Events.generic5        AS Generic5, " +
                "Events.generic6        AS Generic6, " +
                "Events.tags         AS Tags " +

                "FROM Events " +

                "WHERE Events._id = %1\$d", venueId)

        // use closes the cursor on every path; the return inside it leaves the method with an
        // Event for the first row, or null when no row matches.
        GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, query)?.use {
            return if (it.moveToFirst()) Event(it, context) else null
        }

        // Reached only when rawQuery gives no cursor.
        return null
    }

    private fun configureFriendsRecycler(view: RecyclerView) {
        view.adapter = FriendsAdapter()
        // Friends scroll horizontally. Fixed size is true here, unlike the lists set up by
        // configureRecycler.
        view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.setHasFixedSize(true)
    }

    /**
     * Inner join of the event's shows with their venues, skipping shows with no venue title or
     * start date. Rows are ordered by sort_order, then start date, then start time.
     */
    private fun loadShows(context: Context, eventId: Int): List<Show> {

        val shows = ArrayList<Show>()

        val query = String.format(Locale.US,
                "SELECT DISTINCT Shows._id            AS ShowId, " +
                        "Shows.ref_date       AS RefDate, " +
                        "Shows.date_start     AS ShowDateStart, " +
                        "Shows.time_start     AS ShowTimeStart, " +
                        "Shows.date_end       AS ShowDateEnd, " +
                        "Shows.time_end       AS ShowTimeEnd, " +
                        "Venues.title          AS VenueTitle, " +
                        "Shows.link_ticket    AS ShowLinkTicket, " +
                        "Shows.price          AS ShowPrice, " +
                        "Venues._id           AS VenueId, " +
                        "Venues.subtitle      AS VenueSubtitle, " +
                        "Venues.gps_latitude  AS Latitude, " +
                        "Venues.gps_longitude AS Longitude, " +
                        "Venues.pin_image     AS PinImage, " +
                        "Venues.pin_color     AS PinColor, " +
                        "Venues.is_rateable   AS Rateable, " +
                        "Shows.tags           AS Tags " +

                        "FROM Shows, " +
                        "Venues " +

                        "WHERE Shows.object_id = %1\$d " +
                        "AND Shows.object_type = %2\$d " +
                        "AND Shows.venue_id = Venues._id " +
                        "AND Venues.title IS NOT NULL " +
                        "AND Shows.date_start IS NOT NULL " +

                        "ORDER BY Shows.sort_order, " +
                        "Shows.date_start, " +
                        "Shows.time_start ASC",
                eventId,
                GOUtils.BaseType.EVENT)

        // Each row is kept only if its id is positive and RefDate reads as a date. For example, a
        // row with ShowId 0, or with a RefDate that GCCursor cannot turn into a date, is dropped.
        GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, query)?.use {
            while (it.moveToNext()) {
                val showId = GCCursor.getInt(it, "ShowId")
                val date = GCCursor.getDate(it, "RefDate")

                if (showId > 0 && date != null) {
                    shows.add(Show(it, showId, context))
                }
            }
        }

        return shows
    }

    /**
     * Walks from the event's shows through Performances to Artists. TitleOrder lowercases the
     * title and, for titles starting with "the ", removes every "the " it contains, so "The Band"
     * sorts as "band". '%%' becomes a single '%' after String.format.
     */
    private fun loadPerformances(context: Context, eventId: Int): List<Performance> {

        val performances = ArrayList<Performance>()

        val query = String.format(Locale.US,
                "SELECT DISTINCT Artists._id        AS Id, " +
                        "Artists.title       AS Title, " +
                        "Artists.subtitle   AS Subtitle, " +
                        "Artists.photo_suffix   AS PhotoSuffix, " +
                        "Artists.tags       AS Tags, " +
                        "2                   AS TagType, " +
                        "Performances.date_start AS DateStart, " +
                        "Performances.time_start AS TimeStart, " +
                        "Performances.date_end   AS DateEnd, " +
                        "Performances.time_end   AS TimeEnd," +
                        " CASE WHEN LOWER(Artists.title) LIKE 'the %%' " +
                        "THEN REPLACE(LOWER(Artists.title), 'the ', '') " +
                        "ELSE LOWER(Artists.title) END AS TitleOrder " +

                        "FROM Shows, Performances, Artists " +

                        "WHERE Shows.object_id = %1\$d " +
                        "AND Shows.object_type = %2\$d " +
                        "AND Performances.show_id = Shows._id " +
                        "AND Artists._id = Performances.artist_id " +

                        "ORDER BY Artists.sort_order IS NULL, " +
                        "Artists.sort_order, " +
                        "Performances.date_start, " +
                        "Performances.time_start IS NULL, " +
                        "Performances.time_start, " +
                        "TitleOrder COLLATE LOCALIZED, " +
                        "Subtitle COLLATE LOCALIZED ASC",
                eventId,
                GOUtils.BaseType.EVENT)

        // An artist with several performances yields several rows; only the first row, in query
        // order, is kept for each artist title.
        GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, query)?.use {
            while (it.moveToNext()) {
                val performance = Performance(it, context)

                if (!containsArtist(performances, performance)) {
                    performances.add(performance)
                }
            }
        }

        return performances
    }

    /**
     * Compares artist titles, not ids. Two different artists with the same title count as one, and
     * two null titles also match each other.
     */
    private fun containsArtist(performances: ArrayList<Performance>, performance: Performance): Boolean {
        return performances.any { it.artist?.title == performance.artist?.title }
    }

    /**
     * Returns null when the favorite manager has no result. Otherwise it returns a new ArrayList
     * holding those friends, looked up by objectType and the event id.
     */
    private fun loadFriends(context: Context, eventId: Int): List<Friend>? {
        return GOFavoriteManager.from(context).getObjectFavoritedByFriends(objectType, eventId)?.let {
            ArrayList(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
