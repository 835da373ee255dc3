/*
 * Shows one venue's detail screen: it reads a venue id and a hide-locate flag from the fragment
 * arguments, loads that venue and its shows from the local SQLite database, and hands them to a
 * data-binding layout. The venue is loaded once in onCreate, so it is ready when onCreateView
 * builds three vertical lists (tags, shows, links), sets the model, click listener and show list
 * on the binding, and renders the venue's HTML description. Clicks go through three listener
 * objects that call back into the fragment to start activities or fragments, open links, or
 * refresh a show row's favorite state.
 */
package com.allevan.android.goevent.modules.base.schedule.venue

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

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.VenueDetailsViewBinding
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.model.Venue
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.adapters.BaseListAdapter
import com.allevan.android.goevent.modules.base.adapters.LinksAdapter
import com.allevan.android.goevent.modules.base.adapters.ShowsAdapter
import com.allevan.android.goevent.modules.base.adapters.TagsAdapter
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener

import java.util.Locale

class VenueDetailFragment : GOFragment() {
    /**
     * Falls back to defaultVenueId, -1, when the argument is absent or arguments is null; the
     * value is then used unchanged in both queries and in the metrics name.
     */
    private var venueId: Int = 0
    /**
     * Null when there was no activity in onCreate or the query found no row; the binding then gets
     * a null model and the description view is hidden.
     */
    private var venue: Venue? = null
    private var hideLocateButton: Boolean = false
    /**
     * Created in initRecyclers and kept so showClickListener can reach it; before onCreateView
     * runs it is null and the favorite refresh does nothing.
     */
    private var showsAdapter: ShowsAdapter? = null

    private val tag = "VenueDetailFragment"

    private val defaultVenueId: Int
        get() = -1

    /**
     * Same constant the venue query returns as TagType, and the type whose name appears in the
     * metrics path.
     */
    private val tagType: Int
        get() = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        venueId = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", defaultVenueId) ?: defaultVenueId

        // The venue is read synchronously here, before any view exists, and only while the
        // fragment has an activity.
        activity?.let { venue = loadVenue(it, venueId) }
        // Defaults to false, so the locate button shows unless the caller opts out and a locate
        // intent can be built.
        hideLocateButton = arguments?.getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val theBinding = DataBindingUtil.inflate<VenueDetailsViewBinding>(inflater, R.layout.venue_details_view, container, false)

        // This also creates showsAdapter, which the show click listener depends on.
        initRecyclers(theBinding)

        theBinding.model = venue
        theBinding.listener = venueClickListener

        activity?.let {
            // Shows are queried again on every view creation, unlike the venue; with no activity
            // neither showList nor showLocateButton is set.
            theBinding.showList = loadShows(it, venueId)
            theBinding.showLocateButton = !hideLocateButton && VenueClickListener.getLocateIntent(it, venue) != null
        }

        // Only a null description, or a null model, hides the text view; an empty string still
        // goes through the HTML path.
        if (theBinding.model?.description != null) {
            val description: Spanned
            when {
                // From API 24 fromHtml takes an explicit mode; legacy mode gives the same result
                // as the single-argument overload used below.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> description = Html.fromHtml(theBinding.model?.description, Html.FROM_HTML_MODE_LEGACY)

                else -> @Suppress("DEPRECATION")
                description = Html.fromHtml(theBinding.model?.description)
            }

            theBinding.descriptionTextView.text = GOUrlHelper().transformedHtmlLinksToControllable(context, description)

        } else {
            theBinding.descriptionTextView.visibility = View.GONE
        }

        return theBinding.root
    }

    override fun getMetricsViewName(): String {
        // Locale.US keeps the id in ASCII digits; for venueId 12 the result is /schedule/detail/,
        // then GOUtils.getNameForType(4), then /12.
        return String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(tagType), venueId)
    }

    //region binding
    private fun initRecyclers(binding: VenueDetailsViewBinding) {
        bindRecycler(binding.tagsRecycler, TagsAdapter())

        // Kept in a field, unlike the other two adapters, because showClickListener has to reach
        // it later.
        showsAdapter = ShowsAdapter(layoutId = R.layout.details_venue_show_item, listener = showClickListener)
        bindRecycler(binding.showsRecycler, showsAdapter)

        bindRecycler(binding.linksRecycler, LinksAdapter(listener = linkClickListener))
    }

    /**
     * Property initializers run when the fragment is constructed, so all three listeners already
     * exist when onCreateView and initRecyclers use them.
     */
    private val linkClickListener = object : LinkClickListener() {
        override fun openLink(context: Context, link: Link) {
            GOUrlHelper().openUrl(context, this@VenueDetailFragment, link.url)
        }
    }

    private val showClickListener = object : ShowClickListener() {
        override fun startActivity(intent: Intent) {
            this@VenueDetailFragment.startActivity(intent)
        }

        override fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle) {
            this@VenueDetailFragment.startFragment(this@VenueDetailFragment, fragmentClass, args)
        }

        // Forwards the clicked row's position, which may be null, to the adapter's favorite
        // refresh.
        override fun notifyItemChanged(position: Int?) {
            showsAdapter?.notifyItemFavoriteChanged(position)
        }
    }

    private val venueClickListener = object : VenueClickListener() {
        // A null intent only logs a warning, so the tap has no visible effect.
        override fun startMapFragment(intent: Intent?) {
            if (intent != null) {
                startActivity(intent)
            } else {
                Log.w(tag, "Cannot locate venue: invalid coordinates or empty mapId.")
            }
        }
    }

    /**
     * A null adapter leaves the view's current adapter in place, but the layout manager and scroll
     * settings are applied either way; setHasFixedSize(false) lets each list's size follow its
     * item count.
     */
    private fun bindRecycler(view: RecyclerView, adapter: BaseListAdapter<*, *>?) {
        adapter?.let { view.adapter = it }
        view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.setHasFixedSize(false)
        view.isNestedScrollingEnabled = false
    }
    //endregion

    //region db
    private fun loadVenue(context: Context, venueId: Int): Venue? {
        var venue: Venue? = null

        // venueId is inserted through %1$d, so only an integer reaches the SQL text; Title and
        // Subtitle are each selected twice under different aliases, and every row carries the
        // constant 4 as TagType.
        val query = String.format(Locale.US, "SELECT Venues._id             AS Id, " +
                "Venues.title            AS Title, " +
                "Venues.subtitle        AS Subtitle, " +
                "Venues.photo_credit    AS PhotoCredit, " +
                "Venues.photo_credit2    AS PhotoCredit2, " +
                "Venues.photo_suffix   AS PhotoSuffix, " +
                "Venues.photo_suffix2  AS PhotoSuffix2, " +
                "Venues.gps_latitude    AS Latitude, " +
                "Venues.gps_longitude   AS Longitude, " +
                "Venues.title            AS VenueTitle, " +
                "Venues.subtitle        AS VenueSubtitle, " +
                "Venues.description        AS Description, " +
                "Venues.link1            AS Link1, " +
                "Venues.link2            AS Link2, " +
                "Venues.link3            AS Link3, " +
                "Venues.link4            AS Link4, " +
                "Venues.link5            AS Link5, " +
                "Venues.link6            AS Link6, " +
                "Venues.generic1       AS Generic1, " +
                "Venues.generic2       AS Generic2, " +
                "Venues.generic3       AS Generic3, " +
                "Venues.generic4       AS Generic4, " +
                "Venues.generic5       AS Generic5, " +
                "Venues.generic6       AS Generic6, " +
                "Venues.tags         AS Tags, " +
                "Venues.pin_image     AS PinImage, " +
                "Venues.pin_color     AS PinColor, " +
                "Venues.is_rateable   AS Rateable, " +
                "4                   AS TagType " +
                "FROM Venues " +
                "WHERE Venues._id = %1\$d", venueId)
        val cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, query)
        // A null cursor or an empty result leaves venue null; only the first row is used, and an
        // open cursor is closed whether or not it had rows.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                venue = Venue(cursor, context)
            }
            cursor.close()
        }
        return venue
    }

    private fun loadShows(context: Context, venueId: Int): List<Show> {
        val shows = ArrayList<Show>()

        val tagFormatter = ListFilteredTagFormatter(context, null, null, null,
                1,
                51301,
                false)

        // In String.format, 'the %%' becomes the LIKE pattern 'the %'. TitleOrder lowercases the
        // title and, when it starts with "the ", removes every "the " in it, so "The Who" sorts as
        // "who". NbObjects counts all Shows rows for the venue and is the same on every row. Rows
        // are ordered by ref_date, date_start, time_start, time_end, then TitleOrder with the
        // LOCALIZED collation.
        val query = String.format(Locale.US, "SELECT ShowsExtended.object_type                       AS ObjectType, " +
                "ShowsExtended.object_id                         AS ObjectId, " +
                "ShowsExtended.object_title                             AS Title, " +
                "ShowsExtended.object_subtitle                          AS Subtitle, " +
                "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                "Venues.title                            AS VenueTitle, " +
                "Venues.subtitle                         AS VenueSubtitle, " +
                "Venues.gps_latitude                     AS Latitude, " +
                "Venues.gps_longitude                    AS Longitude, " +
                "Venues.pin_image                        AS PinImage, " +
                "Venues.pin_color                        AS PinColor, " +
                "Venues.is_rateable                      AS Rateable, " +
                "ShowsExtended._id                               AS Id, " +
                "ShowsExtended.ref_date                          AS ShowDateStart, " +
                "ShowsExtended.time_start                        AS ShowTimeStart, " +
                "ShowsExtended.date_end                          AS ShowDateEnd, " +
                "ShowsExtended.time_end                          AS ShowTimeEnd, " +
                "ShowsExtended.tags                              AS Tags, " +
                "1                                               AS TagType, " +
                "(SELECT COUNT(Shows._id) FROM Shows " +
                "WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
                "CASE " +
                "WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' " +
                "THEN REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') " +
                "ELSE LOWER(ShowsExtended.object_title) " +
                "END " +
                "AS TitleOrder " +
                "FROM Venues, ShowsExtended " +
                "WHERE Venues._id = %1\$d AND ShowsExtended.venue_id = Venues._id " +
                "##TAG_FILTER## " +
                "ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, " +
                "ShowsExtended.time_end, TitleOrder COLLATE LOCALIZED ASC", venueId)
        // The text above still holds the ##TAG_FILTER## marker; the query that actually runs is
        // the one returned here from the raw query and tagFormatter.
        val finalQuery = GCSQLiteUtils.sqliteRequestsFormat(query, tagFormatter, null)


        val cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, finalQuery)
        // A null cursor yields an empty list.
        if (cursor != null) {
            // Rows arrive in the ORDER BY order; a row is kept only if its ObjectId is positive
            // and its ShowDateStart reads as a date, so a row with ObjectId 0 or a null date is
            // dropped.
            while (cursor.moveToNext()) {
                val id = GCCursor.getInt(cursor, "ObjectId")
                val date = GCCursor.getDate(cursor, "ShowDateStart")

                if (id > 0 && date != null) {
                    shows.add(Show(cursor, id, context))
                }
            }
            cursor.close()
        }
        return shows
    }
    //endregion

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
