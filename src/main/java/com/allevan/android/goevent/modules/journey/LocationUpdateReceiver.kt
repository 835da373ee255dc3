/*
 * Receives broadcast location updates and only logs the last location of each result.
 */
package com.allevan.android.goevent.modules.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.LocationResult

class LocationUpdateReceiver: BroadcastReceiver() {

    private val logTag = "LocationReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Intents without a LocationResult are ignored. The coordinates are logged as null when
        // there is no last location.
        if (LocationResult.hasResult(intent)) {
            val locationResult = LocationResult.extractResult(intent)
            val location = locationResult?.lastLocation

            Log.d(logTag, "Location: (${location?.latitude},${location?.longitude})")
        }
    }
}
