/*
 * Holds one recorded transition; toString prints the transition number followed by the timestamp
 * as a Date.
 */
package com.allevan.android.goevent.modules.journey

import java.util.Date

/**
 * One geofence transition of the fan at a venue: transition is a Geofence.GEOFENCE_TRANSITION_*
 * value and timestamp the time it happened, in milliseconds.
 */
data class FanJourneyEvent(
        val venueId: String,
        val transition: Int,
        val timestamp: Long
) {
    override fun toString(): String = "$transition at ${Date(timestamp)}"
}
