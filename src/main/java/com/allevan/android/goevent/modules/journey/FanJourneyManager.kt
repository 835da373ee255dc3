/*
 * Drives the fan journey from geofences to attendance. startMonitoring builds one geofence per
 * Venues row with coordinates and registers them all under a single broadcast PendingIntent.
 * GeofenceTransitionReceiver hands each transition to onGeofenceTransition, which records it and,
 * on a dwell or an exit, checks the presence interval against the ShowsExtended rows of that venue
 * in markAttendedShows. The singleton keeps its state in three stores: the running flag in the
 * shared prefs, the entry time per venue in the journey prefs, and the events and shows in
 * FanJourneyPersistence. The reset methods always stop before they start again, so the old
 * geofences and alarm are removed first.
 */
package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.journey.extension.fromPartial
import com.allevan.android.goevent.modules.journey.extension.intersection
import com.allevan.android.goevent.modules.journey.extension.interval
import com.allevan.android.goevent.modules.journey.extension.minus
import com.allevan.android.goevent.modules.journey.extension.string
import java.util.Date

/**
 * Fan journey: during the festival, a geofence around every venue with coordinates records when
 * the fan enters, stays at (after the loitering delay of text 600110) and leaves a venue. The shows
 * of that venue the fan was present at for at least the loitering delay are stored as attended in
 * FanJourneyPersistence, unless the user removed them. Pref journey_is_running tells whether the
 * geofences are set.
 */
class FanJourneyManager private constructor(context: Context) : GOManager {

    private val appContext: Context = context.applicationContext
    private val preferences = SecureSharedPreferences(GOUtils.SHARED_PREFS, appContext)
    private val persistence = FanJourneyPersistence(appContext)
    private val journeyPreferences = SecureSharedPreferences(GOUtils.JOURNEY, appContext)

    /**
     * Geofence loitering delay, in milliseconds.
     */
    private val loitering: Int
        get() = 600110.string(appContext).toIntOrNull() ?: LOITERING_DEFAULT

    /**
     * Only the During period counts; every start path and the anti-doze receiver go through this
     * check.
     */
    fun isDuringFestival(context: Context): Boolean =
            GOConfigManager.from(context).getCurrentPeriod() == Constants.GOSchedulePeriod.During

    fun startIfDuringFestival(context: Context) {
        if (isDuringFestival(context)) {
            startMonitoring(context)
        }
    }

    /**
     * The venues may have changed with the new data, so the geofences are built again.
     */
    fun resetMonitoringAfterOTA(context: Context) {
        // Runs even when nothing was set, so geofences built from the old venues are removed
        // before new ones are built.
        stopMonitoring(context)
        startIfDuringFestival(context)
    }

    /**
     * Geofences and alarms do not survive a reboot; they are set again if the journey was running.
     */
    fun resetOnReboot(context: Context) {
        // Only when the running flag was set before the reboot; a journey that was never started
        // stays off.
        if (preferences.getBoolean(GOUtils.getJourneyIsRunningKey(), false)) {
            stopMonitoring(context)
            startIfDuringFestival(context)
        }
    }

    fun clearShowsRemoved() {
        // Saves an empty set, so shows the user removed can be marked attended again on later
        // visits.
        persistence.saveShowsRemoved(HashSet())
    }

    @SuppressLint("MissingPermission")
    private fun startMonitoring(context: Context) {
        // Without fine location permission nothing is registered and the running flag keeps its
        // value; the SuppressLint above relies on this check.
        if (!PermissionHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return
        }
        val geofences = venueGeofences()
        // With no venue coordinates there is nothing to watch, and GeofencingRequest.Builder.build
        // does not accept a request without geofences.
        if (geofences.isEmpty()) {
            return
        }
        // INITIAL_TRIGGER_ENTER gives a fan who is already inside a venue an enter transition
        // right away, so the entry time is stored without waiting for a boundary crossing.
        val request = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build()
        LocationServices.getGeofencingClient(appContext)
                .addGeofences(request, geofencePendingIntent())
                .addOnSuccessListener {
                    // The flag and the anti-doze chain start only once the geofences are really
                    // added; on failure both stay as they were.
                    preferences.edit().putBoolean(GOUtils.getJourneyIsRunningKey(), true).apply()
                    FanJourneyAntiDozeService.enqueueWork(appContext, Intent())
                }
                .addOnFailureListener { Log.w(logTag, "Geofences could not be added", it) }
    }

    fun stopMonitoring(context: Context) {
        // A PendingIntent with the same request code 0 and the same receiver matches the one used
        // in startMonitoring, so all the venue geofences are removed together.
        LocationServices.getGeofencingClient(appContext).removeGeofences(geofencePendingIntent())
        FanJourneyAntiDozeUtil.clearLocationRequestAlarm(context)
        preferences.edit().putBoolean(GOUtils.getJourneyIsRunningKey(), false).apply()
    }

    private fun venueGeofences(): List<Geofence> {
        val geofences = ArrayList<Geofence>()
        val cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(appContext).database,
                "SELECT _id, gps_latitude, gps_longitude FROM Venues " +
                        "WHERE gps_latitude IS NOT NULL AND gps_longitude IS NOT NULL")
        cursor?.use {
            while (it.moveToNext()) {
                // Each row becomes id:latitude:longitude:radius, e.g. "12:48.85:2.35:100.0" for
                // venue 12. A null from fromPartial skips the row. venueShows later parses the
                // request id that comes back as an int, so the id part must stay the venue _id.
                val partial = "${it.getInt(0)}:${it.getDouble(1)}:${it.getDouble(2)}:$GEOFENCE_RADIUS"
                Geofence.Builder().fromPartial(partial)
                        ?.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                                or Geofence.GEOFENCE_TRANSITION_DWELL
                                or Geofence.GEOFENCE_TRANSITION_EXIT)
                        ?.setLoiteringDelay(loitering)
                        ?.setExpirationDuration(Geofence.NEVER_EXPIRE)
                        ?.build()
                        ?.let { geofence -> geofences.add(geofence) }
            }
        }
        return geofences
    }

    /**
     * FLAG_MUTABLE lets location services add the transition extras that
     * GeofencingEvent.fromIntent reads in GeofenceTransitionReceiver.
     */
    private fun geofencePendingIntent(): PendingIntent =
            PendingIntent.getBroadcast(
                    appContext,
                    0,
                    Intent(appContext, GeofenceTransitionReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

    /**
     * Records the transition, then on a dwell or an exit marks the shows the fan attended, over the
     * time since the entry into the venue (kept in the "journey" preferences until the exit).
     */
    private fun onGeofenceTransition(venueId: String, transition: Int, date: Date) {
        // Every transition is appended, including those that mark no show.
        persistence.appendEvent(FanJourneyEvent(venueId, transition, date.time))
        val entryKey = ENTRY_KEY_PREFIX + venueId
        // -1 means no entry time is stored for this venue, e.g. a dwell or exit that arrives
        // without an earlier enter.
        val entry = journeyPreferences.getLong(entryKey, -1L)
        when (transition) {
            Geofence.GEOFENCE_TRANSITION_ENTER ->
                journeyPreferences.edit().putLong(entryKey, date.time).apply()
            Geofence.GEOFENCE_TRANSITION_DWELL ->
                markAttendedShows(venueId, (if (entry != -1L) Date(entry) else date.minus(loitering / 60000))..date)
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                // The entry is removed before marking, so a second exit without a new enter marks
                // nothing.
                journeyPreferences.edit().remove(entryKey).apply()
                if (entry != -1L) {
                    markAttendedShows(venueId, Date(entry)..date)
                }
            }
        }
    }

    /**
     * A show counts as attended when the presence covers at least the loitering delay of it.
     */
    private fun markAttendedShows(venueId: String, presence: ClosedRange<Date>) {
        val showsRemoved = persistence.loadShowsRemoved()
        for ((showId, showRange) in venueShows(venueId)) {
            // Shows that don't overlap the presence at all are skipped.
            val overlap = showRange.intersection(presence) ?: continue
            // The overlap must reach the same loitering / 60000 value used for the dwell range.
            // Removed shows are skipped however long the overlap, until clearShowsRemoved empties
            // the set.
            if (overlap.interval >= loitering / 60000 && !showsRemoved.contains(showId.toString())) {
                persistence.addAttendedShow(showId)
            }
        }
    }

    private fun venueShows(venueId: String): List<Pair<Int, ClosedRange<Date>>> {
        val shows = ArrayList<Pair<Int, ClosedRange<Date>>>()
        // A show without time_end is given 75 minutes, so a 20:00 start ends at 21:15. Rows with
        // no start date or start time are left out.
        val cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(appContext).database,
                "SELECT _id, DATETIME(date_start, time_start), " +
                        "CASE WHEN time_end IS NULL THEN DATETIME(date_start, time_start, '+75 minutes') " +
                        "ELSE DATETIME(date_end, time_end) END " +
                        "FROM ShowsExtended " +
                        "WHERE venue_id = ? AND date_start IS NOT NULL AND time_start IS NOT NULL", venueId.toInt().toString())
        cursor?.use {
            while (it.moveToNext()) {
                // A datetime that can't be parsed skips only that show.
                val start = GCSQLiteUtils.datetimeFromSQLiteDate(it.getString(1)) ?: continue
                val end = GCSQLiteUtils.datetimeFromSQLiteDate(it.getString(2)) ?: continue
                shows.add(it.getInt(0) to start..end)
            }
        }
        return shows
    }

    override fun flush(context: Context) {}

    /**
     * Receives the geofence transitions of the venues.
     */
    class GeofenceTransitionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val event = GeofencingEvent.fromIntent(intent)
            // An intent without a geofencing event, or one with an error code, is ignored.
            if (event == null || event.hasError()) {
                return
            }
            val manager = from(context)
            // Taken once at receipt and shared by all the triggering geofences of the event, so
            // they all get the same time.
            val now = Date()
            for (geofence in event.triggeringGeofences ?: emptyList<Geofence>()) {
                manager.onGeofenceTransition(geofence.requestId, event.geofenceTransition, now)
            }
        }
    }

    companion object {
        private const val logTag = "FanJourneyManager"

        private const val ENTRY_KEY_PREFIX = "journey_venue_entry_"

        /**
         * Loitering delay used when text 600110 is not a number, in milliseconds.
         */
        const val LOITERING_DEFAULT = 300000

        /**
         * Radius of the venue geofences, in meters.
         */
        private const val GEOFENCE_RADIUS = 100f

        /**
         * Created from the first context it is given, of which only the application context is
         * kept.
         */
        private var instance: FanJourneyManager? = null

        fun from(context: Context): FanJourneyManager {
            if (instance == null)
                instance = FanJourneyManager(context)
            return instance!!
        }
    }
}
