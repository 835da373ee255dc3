/*
 * Personal pins are stored as one JSON list through Gson. load reads the whole list and save
 * overwrites it, so adding or removing a pin means loading, changing and saving the pins of every
 * map.
 */
package com.allevan.android.goevent.modules.googlemap

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import java.io.Serializable

/**
 * A pin the user put on a map (a meeting point, a tent...). The pins of all maps are kept in pref
 * map_personal_markers.
 */
data class GOPersonalMarker(
        val id: String,
        val mapId: Int,
        val title: String,
        val latitude: Double,
        val longitude: Double
) : Serializable {

    /**
     * Computed on each read and has no backing field, so only the plain coordinates are
     * serialised.
     */
    val position: LatLng
        get() = LatLng(latitude, longitude)

    companion object {

        fun load(context: Context): MutableList<GOPersonalMarker> {
            val json = SecureSharedPreferences(GOUtils.SHARED_PREFS, context)
                    .getString(GOUtils.getMapPersonalMarkersKey(), null) ?: return ArrayList()
            return Gson().fromJson(json, object : TypeToken<ArrayList<GOPersonalMarker>>() {}.type)
        }

        fun save(context: Context, markers: List<GOPersonalMarker>) {
            SecureSharedPreferences(GOUtils.SHARED_PREFS, context).edit()
                    .putString(GOUtils.getMapPersonalMarkersKey(), Gson().toJson(markers))
                    .apply()
        }
    }
}
