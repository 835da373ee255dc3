/*
 * Opens a map for a venue. getLocateIntent, callable without an instance, decides what the map
 * should show, and onVenueLocate passes its result, possibly null, to the subclass's
 * startMapFragment. A venue linked to a map in GOMapManager is focused on that map. Otherwise, a
 * venue with coordinates is shown as a single marker. With neither, no intent is built.
 */
package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.manager.map.GOMapManager
import com.allevan.android.goevent.goframework.model.Venue
import com.allevan.android.goevent.modules.googlemap.GOMarker
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment

abstract class VenueClickListener {
    private val TAG = "VenueClickListener"

    abstract fun startMapFragment(intent: Intent?)


    fun onVenueLocate(context: Context, venue: Venue?) {
        startMapFragment(getLocateIntent(context, venue))
    }

    companion object {
        fun getLocateIntent(context: Context, venue: Venue?): Intent? {
            if (venue == null) return null

            // Detect if we have a map.
            val venueMapId = GOMapManager.from(context).getMapForVenueId(venue.id)
            val args = Bundle()
            var venueHasMap = false

            // A known map wins even when coordinates also exist; the map id and the venue id to
            // focus go into the arguments.
            venueMapId?.let {
                args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", venueMapId.id)
                args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venue.id)
                venueHasMap = true
            } ?: run {
                // Both coordinates must be present; having only one counts as having no location.
                if (venue.latitude != null && venue.longitude != null) {
                    // Reuse the marker infos.
                    val infos = GOMarker.VenueInfos(
                            venue.latitude, venue.longitude,
                            venue.id, venue.title, venue.subtitle,
                            venue.photoSuffix, venue.pinImage, venue.pinColorString, venue.rating != null
                    )
                    args.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", infos)
                    venueHasMap = true
                }
            }

            // When a target was found, FeatureHelper opens GoogleMapFragment in a modal activity
            // with whichever arguments were set.
            return when (venueHasMap) {
                true -> {
                    FeatureHelper.createModalFragmentActivity(context, GoogleMapFragment::class.java, args)
                }

                false -> {
                    null
                }
            }
        }
    }
}
