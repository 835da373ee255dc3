/*
 * Turns one VenueInfos into Google Maps marker options. It returns null when either coordinate is
 * missing, so callers can skip that venue.
 */
package com.allevan.android.goevent.modules.googlemap

import android.content.Context
import android.graphics.Color
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.allevan.android.goevent.goframework.manager.GOImageManager
import java.io.Serializable

/**
 * A venue on the map: its pin is the design image named by the venue (pin_image), else the default
 * pin in the venue's color (pin_color).
 */
class GOMarker(val infos: VenueInfos) {

    /**
     * What the map needs to show a venue; passed to GoogleMapFragment as ARGS_VENUE_INFOS. The map
     * does not show the rating: hasRating is only taken for the callers that give it.
     */
    class VenueInfos(
            val latitude: Double?,
            val longitude: Double?,
            val venueId: Int,
            val title: String?,
            val subtitle: String?,
            val photoSuffix: String?,
            val pinImage: String?,
            val pinColor: String?,
            @Suppress("UNUSED_PARAMETER") hasRating: Boolean
    ) : Serializable

    val position: LatLng?
        get() {
            // Both coordinates are needed, so a venue with only a latitude gets no position.
            val latitude = infos.latitude ?: return null
            val longitude = infos.longitude ?: return null
            return LatLng(latitude, longitude)
        }

    /**
     * The options of the Google Maps marker, null when the venue has no coordinates.
     */
    fun toMarkerOptions(context: Context): MarkerOptions? {
        val position = position ?: return null
        return MarkerOptions()
                .position(position)
                .title(infos.title)
                .snippet(infos.subtitle)
                .icon(icon(context))
    }

    private fun icon(context: Context): BitmapDescriptor {
        // An empty pin_image name, or a name with no design bitmap, falls through to the colored
        // pin.
        infos.pinImage?.takeIf { it.isNotEmpty() }?.let { name ->
            GOImageManager.from(context).getDesignBitmap(name)?.let { return BitmapDescriptorFactory.fromBitmap(it) }
        }
        // A pin_color that Color.parseColor rejects, or no pin_color at all, gives the default pin
        // instead of an error.
        val color = try {
            infos.pinColor?.let { Color.parseColor(it) }
        } catch (e: IllegalArgumentException) {
            null
        } ?: return BitmapDescriptorFactory.defaultMarker()
        val hsv = FloatArray(3)
        // Only the hue reaches the pin. #800000 and #FF0000 both give hue 0 and #0000FF gives 240,
        // so the brightness, saturation and alpha of pin_color are lost.
        Color.colorToHSV(color, hsv)
        return BitmapDescriptorFactory.defaultMarker(hsv[0])
    }
}
