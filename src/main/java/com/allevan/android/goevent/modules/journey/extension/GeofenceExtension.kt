/*
 * Turns a colon-separated "id:latitude:longitude:radius" string into a circular geofence on this
 * builder, or returns null after logging a warning. For example, "gate:48.85:2.35:100" sets
 * request id "gate" and a 100-metre circle.
 */
package com.allevan.android.goevent.modules.journey.extension

import android.util.Log
import com.google.android.gms.location.Geofence

fun Geofence.Builder.fromPartial(partial: String): Geofence.Builder? {
    val fields = partial.split(":")
    if (fields.size == 4) {
        // The request id is already set on the builder when a later numeric field fails to parse.
        setRequestId(fields[0])
        try {
            val latitude = fields[1].toDouble()
            val longitude = fields[2].toDouble()
            val radius = fields[3].toFloat()

            return setCircularRegion(latitude, longitude, radius)
        } catch (exception: NumberFormatException) {
            Log.w(
                    Geofence.Builder::class.java.name,
                    "Could not parse numerical fields in the following partial: $partial")
        }
    } else {
        Log.w(
                Geofence.Builder::class.java.name,
                "Provided fields does not match required number of field in the following partial: $partial")
    }
    // Returned both for a wrong field count and for any non-numeric field.
    return null
}
