/*
 * Owns a MapView created in code and forwards every lifecycle call to it, as the Maps API
 * requires. onMapReady does the real setup: it chooses single-venue mode or a map, adds venue
 * markers tagged with their GOMarker, and adds the user's pins and the friends' markers. It moves
 * the camera only once the map has loaded. Marker tags drive taps on info windows: a GOMarker
 * opens the venue detail, a GOPersonalMarker removes that pin, and friend markers carry no tag.
 * Personal pins live both in map.personalMarkers and in the stored preference list, and every
 * change updates the two together.
 */
package com.allevan.android.goevent.modules.googlemap

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.allevan.android.goevent.derivation.DetailViewConfiguration
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.map.GOMapManager
import com.allevan.android.goevent.goframework.manager.map.model.Map
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager
import java.util.Date
import java.util.UUID

/**
 * The map screen, on Google Maps. Arguments:
 * - ARGS_MAP_ID: the map of GOMapManager to show, with its venues (at their map positions), the
 *   pins the user put on it (a long press adds one, a tap on its bubble removes it) and, when the
 *   map has the friends finder, the friends' positions; ARGS_FOCUSED_VENUE_ID centres it on a venue;
 * - ARGS_VENUE_INFOS: a single venue outside any map.
 * Without either, the first map is shown, or every venue with coordinates when there is no map.
 * A tap on a venue's bubble opens its detail.
 */
class GoogleMapFragment : GOFragment(), OnMapReadyCallback, FriendsFinderManager.FriendFinderManagerListener {

    private var mapView: MapView? = null
    /**
     * Null until onMapReady and again after onDestroyView; every helper that draws does nothing
     * while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * The map chosen in onMapReady. It is null in single-venue mode, when there are no maps, or
     * before the map is ready, and getMetricsViewName reads it.
     */
    private var map: Map? = null
    /**
     * Kept so showFriends can remove the previous friend markers before drawing the new list.
     */
    private val friendMarkers = ArrayList<Marker>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = MapView(context)
        // onSaveInstanceState nests the map's own state under MAP_VIEW_STATE; on a first start
        // this passes null.
        view.onCreate(savedInstanceState?.getBundle(MAP_VIEW_STATE))
        view.getMapAsync(this)
        mapView = view
        return view
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapState = Bundle()
        mapView?.onSaveInstanceState(mapState)
        outState.putBundle(MAP_VIEW_STATE, mapState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onDestroyView() {
        // The listener is removed first so no friends update reaches a destroyed map. The friend
        // markers belong to that map and are dropped with it.
        context?.let { FriendsFinderManager.from(it).removeListener(this) }
        mapView?.onDestroy()
        mapView = null
        googleMap = null
        friendMarkers.clear()
        super.onDestroyView()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val context = context ?: return
        this.googleMap = googleMap
        // Runs before any BitmapDescriptorFactory call below.
        MapsInitializer.initialize(context)
        enableMyLocation()

        googleMap.setOnInfoWindowClickListener { marker -> onInfoWindowClick(marker) }

        val venueInfos = arguments?.getSerializable(ARGS_VENUE_INFOS) as? GOMarker.VenueInfos
        // Single-venue mode has no map, pins or friends, and the camera moves at once.
        // newLatLngZoom needs no layout size, unlike the bounds updates below.
        if (venueInfos != null) {
            addVenue(GOMarker(venueInfos))?.let { marker ->
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.position, FOCUS_ZOOM))
                marker.showInfoWindow()
            }
            // A venue without coordinates gets no marker and leaves the camera where it is.
            return
        }

        val maps = GOMapManager.from(context).getMapsList()
        val mapId = arguments?.getInt(ARGS_MAP_ID, -1) ?: -1
        // Example: ARGS_MAP_ID 5 with maps 2 and 5 shows map 5, and an unknown or missing id shows
        // map 2. With no maps, shownMap is null and every venue with coordinates is shown.
        val shownMap = maps.firstOrNull { it.id == mapId } ?: maps.firstOrNull()
        map = shownMap
        val venueMarkers = ArrayList<Marker>()
        for (venue in loadVenues(shownMap)) {
            addVenue(venue)?.let { venueMarkers.add(it) }
        }

        if (shownMap != null) {
            showPersonalMarkers(shownMap)
            // Long-press pins exist only while a map is shown, and each one is tied to that map's
            // id.
            googleMap.setOnMapLongClickListener { position -> addPersonalMarker(shownMap, position) }
            if (shownMap.isFriendFinderActivated() == true) {
                FriendsFinderManager.from(context).addListener(this)
                // Cached friends are drawn at once, getFriendsList is then called, and updated
                // lists come in through onFriendsListUpdated.
                showFriends(FriendsFinderManager.from(context).friends)
                FriendsFinderManager.from(context).getFriendsList()
            }
        }

        val focusedVenueId = arguments?.getInt(ARGS_FOCUSED_VENUE_ID, -1) ?: -1
        // Matched through the GOMarker tag set by addVenue. The default -1 focuses no marker
        // unless a venue has that id.
        val focused = venueMarkers.firstOrNull { (it.tag as? GOMarker)?.infos?.venueId == focusedVenueId }
        // Camera moves wait for the map to load because newLatLngBounds needs the map's size. The
        // first matching case wins, and with no map and no venue markers the camera is left alone.
        googleMap.setOnMapLoadedCallback {
            when {
                focused != null -> {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(focused.position, FOCUS_ZOOM))
                    focused.showInfoWindow()
                }
                // A shown map is framed by its own centre and radius, not by its venues, and with
                // no padding.
                shownMap != null -> googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds(shownMap), 0))
                venueMarkers.isNotEmpty() -> {
                    val builder = LatLngBounds.Builder()
                    venueMarkers.forEach { builder.include(it.position) }
                    // BOUNDS_PADDING is given in pixels on each side.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING))
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        val context = context ?: return
        // Without fine location permission the my-location layer stays off;
        // onLocationProviderChanged calls this method again later.
        if (PermissionHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            googleMap?.isMyLocationEnabled = true
        }
    }

    /**
     * The venues of the map at their map positions, or every venue with coordinates.
     */
    private fun loadVenues(map: Map?): List<GOMarker> {
        val venues = ArrayList<GOMarker>()
        val locations = map?.venueLocations
        var args = emptyArray<String>()
        var sql = "SELECT _id AS Id, title AS Title, subtitle AS Subtitle, photo_suffix AS PhotoSuffix, " +
                "gps_latitude AS Latitude, gps_longitude AS Longitude, pin_image AS PinImage, " +
                "pin_color AS PinColor, is_rateable AS Rateable FROM Venues"
        // With a map, only the venues listed in its locations are read, and their ids are bound as
        // query arguments. Without a map, only venues that have both coordinates are read.
        if (locations != null) {
            args = Array(locations.size()) { locations.keyAt(it).toString() }
            sql += " WHERE _id IN (${GCSQLiteUtils.placeholders(args.size)})"
        } else {
            sql += " WHERE gps_latitude IS NOT NULL AND gps_longitude IS NOT NULL"
        }
        GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, sql, *args)?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = GCCursor.getInt(cursor, "Id")
                // The map's location for this id overrides the venue's own coordinates, which are
                // used when the map has no location for it.
                val location = locations?.get(id)
                venues.add(GOMarker(GOMarker.VenueInfos(
                        location?.latitude ?: GCCursor.getDoubleOrNull(cursor, "Latitude"),
                        location?.longitude ?: GCCursor.getDoubleOrNull(cursor, "Longitude"),
                        id,
                        GCCursor.getStringOrNull(cursor, "Title"),
                        GCCursor.getStringOrNull(cursor, "Subtitle"),
                        GCCursor.getStringOrNull(cursor, "PhotoSuffix"),
                        GCCursor.getStringOrNull(cursor, "PinImage"),
                        GCCursor.getStringOrNull(cursor, "PinColor"),
                        GCCursor.getBoolean(cursor, "Rateable"))))
            }
        }
        return venues
    }

    private fun addVenue(venue: GOMarker): Marker? {
        val context = context ?: return null
        // Returns null when there is no context, no coordinates or no map, and callers treat that
        // as nothing to show.
        val options = venue.toMarkerOptions(context) ?: return null
        val marker = googleMap?.addMarker(options) ?: return null
        // The tag carries the venue for onInfoWindowClick and for the focus lookup in onMapReady.
        marker.tag = venue
        return marker
    }

    private fun bounds(map: Map): LatLngBounds {
        // Example: a centerRadius of 1113.2 m gives a latitude delta of 0.01 degree. At
        // centerLatitude 60 the cosine is 0.5, so the longitude delta is 0.02, because a degree of
        // longitude shrinks towards the poles.
        val latitudeDelta = map.centerRadius / METERS_PER_DEGREE
        val longitudeDelta = latitudeDelta / Math.cos(Math.toRadians(map.centerLatitude))
        return LatLngBounds(
                LatLng(map.centerLatitude - latitudeDelta, map.centerLongitude - longitudeDelta),
                LatLng(map.centerLatitude + latitudeDelta, map.centerLongitude + longitudeDelta))
    }

    private fun onInfoWindowClick(marker: Marker) {
        val tag = marker.tag
        when (tag) {
            is GOMarker -> {
                val args = Bundle()
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", tag.infos.venueId)
                // Type 4 goes both into the arguments and into getDetailClassForType, so the
                // detail class and its data agree.
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4)
                args.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true)
                startFragment(this, DetailViewConfiguration.getDetailClassForType(4), args)
            }
            is GOPersonalMarker -> removePersonalMarker(marker, tag)
        }
    }

    private fun showPersonalMarkers(map: Map) {
        val context = context ?: return
        // Cleared first so showing the same map again does not duplicate its pins in
        // map.personalMarkers; pins of other maps are filtered out.
        map.personalMarkers.clear()
        map.personalMarkers.addAll(GOPersonalMarker.load(context).filter { it.mapId == map.id })
        map.personalMarkers.forEach { addPersonalMarkerToMap(it) }
    }

    private fun addPersonalMarker(map: Map, position: LatLng) {
        val context = context ?: return
        val now = Date()
        // The title is the creation date and time in the device's own medium date and time
        // formats.
        val title = DateFormat.getMediumDateFormat(context).format(now) + " " + DateFormat.getTimeFormat(context).format(now)
        // A random UUID identifies the pin, so removal matches the right one even when two pins
        // share a title and a position.
        val personalMarker = GOPersonalMarker(UUID.randomUUID().toString(), map.id, title, position.latitude, position.longitude)
        map.personalMarkers.add(personalMarker)
        // The stored list holds the pins of every map, so the new pin is appended to all of them
        // and not only to this map's.
        GOPersonalMarker.save(context, GOPersonalMarker.load(context) + personalMarker)
        addPersonalMarkerToMap(personalMarker)?.showInfoWindow()
    }

    private fun removePersonalMarker(marker: Marker, personalMarker: GOPersonalMarker) {
        val context = context ?: return
        marker.remove()
        map?.personalMarkers?.remove(personalMarker)
        // The stored list removes the pin by id, while map.personalMarkers removes it through data
        // class equality.
        GOPersonalMarker.save(context, GOPersonalMarker.load(context).filter { it.id != personalMarker.id })
    }

    private fun addPersonalMarkerToMap(personalMarker: GOPersonalMarker): Marker? {
        // Azure marks the user's pins and green marks friends, while venue pins come from
        // GOMarker.
        val marker = googleMap?.addMarker(MarkerOptions()
                .position(personalMarker.position)
                .title(personalMarker.title)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))) ?: return null
        marker.tag = personalMarker
        return marker
    }

    private fun showFriends(friends: List<Friend>) {
        val googleMap = googleMap ?: return
        friendMarkers.forEach { it.remove() }
        friendMarkers.clear()
        for (friend in friends) {
            // Friends without a position get no marker and are not counted below.
            val position = friend.position ?: continue
            val marker = googleMap.addMarker(MarkerOptions()
                    .position(position)
                    .title(friend.name)
                    .snippet(friend.lastLocationUpdateDate?.let { DateFormat.getTimeFormat(context).format(it) })
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
            friend.markerId = marker.id
            friendMarkers.add(marker)
        }
        // Reports how many friend markers are on the map now.
        context?.let { FriendsFinderManager.from(it).updateMaxFriendOnMap(friendMarkers.size) }
    }

    override fun onFriendsListUpdated(friends: List<Friend>) {
        showFriends(friends)
    }

    override fun onFriendsListUpdateError(statusCode: Int) {
        Log.w(TAG, "Friends list not updated: $statusCode")
    }

    override fun onFacebookUserFriendPermissionChanged(status: FriendsFinderManager.FacebookFriendsFinderStatus) {
        // Any status other than an open session with the friends permission clears every friend
        // marker.
        if (status != FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) {
            showFriends(emptyList())
        }
    }

    override fun onLocationProviderChanged() {
        enableMyLocation()
    }

    /**
     * Example: map id 3 gives /map/3. Single-venue mode, no maps, or a call before the map is
     * ready gives /map.
     */
    override fun getMetricsViewName(): String = map?.let { "/map/${it.id}" } ?: "/map"

    companion object {
        private const val TAG = "GoogleMapFragment"

        const val ARGS_MAP_ID = "com.allevan.android.goevent.fragment.ARGS_MAP_ID"
        const val ARGS_FOCUSED_VENUE_ID = "com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID"
        const val ARGS_VENUE_INFOS = "com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS"

        private const val MAP_VIEW_STATE = "com.allevan.android.goevent.fragment.MAP_VIEW_STATE"
        /**
         * Zoom used for the single venue and for a focused venue.
         */
        private const val FOCUS_ZOOM = 17f
        private const val BOUNDS_PADDING = 64
        /**
         * Meters in one degree of latitude, which bounds uses to turn centerRadius into degrees.
         */
        private const val METERS_PER_DEGREE = 111320.0
    }
}
