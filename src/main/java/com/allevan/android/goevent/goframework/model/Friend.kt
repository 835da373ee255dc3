/*
 * Holds a friend's identity, picture, favorites and location data, with JSON fields mapped through
 * Gson's @SerializedName names. Position is transient, so Gson and default Java serialization both
 * skip it. writeObject and readObject carry it instead as two extra doubles after the default
 * fields.
 */
package com.allevan.android.goevent.goframework.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Date

data class Friend(
    @SerializedName("upid") var upid: String,
    @SerializedName("name") var name: String,
    @SerializedName("picture") var picture: String?,
    @SerializedName("favorites") var favorites: List<Favorite>?,
    @Transient var position: LatLng? = null,
    @SerializedName("lastLocationUpdateDate") var lastLocationUpdateDate: Date? = null,
    @SerializedName("markerId") var markerId: String? = null
) : Serializable {
    companion object {
        const val JSON_KEY_NAME = "name"
        const val JSON_KEY_PICTURE = "picture"
        const val JSON_KEY_LONGITUDE = "longitude"
        const val JSON_KEY_LATITUDE = "latitude"
        const val JSON_KEY_LAST_LOC_UPDATE = "last_location_update"
        const val LAST_LOC_UPDATE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss" // ISO-8601 date
        /**
         * Builds a new instance on each access, with an empty upid and name and no picture or
         * favorites.
         */
        val dummy: Friend
            get() = Friend("", "", null, null)

    }

    // The transient position is written after the default fields, only when it is set
    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // The default fields must be written first, so that readObject reads them back in the same
        // order before the optional coordinates.
        out.defaultWriteObject()
        position?.let { pos ->
            out.writeDouble(pos.latitude)
            out.writeDouble(pos.longitude)
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // If no coordinates were written, readDouble runs past the object's data and throws an
        // IOException, so position becomes null.
        position = try {
            LatLng(input.readDouble(), input.readDouble())
        } catch (e: IOException) {
            null
        }
    }
}
