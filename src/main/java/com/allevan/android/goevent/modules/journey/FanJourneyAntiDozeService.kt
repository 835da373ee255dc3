/*
 * Runs as JobIntentService work. Each run first reschedules the anti-doze alarm through
 * FanJourneyAntiDozeUtil. Then, if fine-location permission is granted, it requests fused location
 * updates delivered as broadcasts to LocationUpdateReceiver. Every run builds a new
 * FusedLocationProviderClient and recreates the same broadcast PendingIntent.
 */
package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.allevan.android.goevent.goframework.util.PermissionHelper

class FanJourneyAntiDozeService : JobIntentService() {

    companion object {

        /**
         * JobIntentService needs one fixed job ID per service class, and every enqueueWork call
         * here uses this one.
         */
        private const val jobId = 1010

        fun enqueueWork(
                context: Context,
                intent: Intent
        ) {
            enqueueWork(
                    context,
                    FanJourneyAntiDozeService::class.java,
                    jobId,
                    intent
            )
        }
    }

    private val logTag = "AntiDozeService"

    /**
     * Asks for balanced-power updates after at least 10 m of movement, batched for up to an hour,
     * with the request expiring 48 hours after it is made.
     */
    private val locationRequest: LocationRequest =
            LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                interval = 10000
                fastestInterval = 15000
                maxWaitTime = 60 * 60 * 1000        // 1 hour
                setExpirationDuration(48 * 60 * 60 * 1000L)    // 2 days
                smallestDisplacement = 10.0f
            }

    private var locationClient: FusedLocationProviderClient? = null

    override fun onHandleWork(intent: Intent) {

        // Set a new alarm to keep the device awake after this request
        FanJourneyAntiDozeUtil.setLocationRequestAlarm(applicationContext)
        locationClient =  LocationServices.getFusedLocationProviderClient(this)

        requestLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        val hasPermission = PermissionHelper.isPermissionGranted(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
        )

        // The alarm is set before this check, so it is rescheduled even when permission is missing
        // and no updates are requested.
        if (hasPermission) {
            locationClient?.requestLocationUpdates(
                    locationRequest,
                    createLocationPendingIntent()
            )
        }
    }

    private fun createLocationPendingIntent(): PendingIntent {
        // Request code 0 and the same Intent give an equal PendingIntent on each run.
        // FLAG_UPDATE_CURRENT reuses it, and a new request made with it replaces the previous one
        // instead of adding a second.
        return PendingIntent.getBroadcast(
                this,
                0,
                Intent(
                        this,
                        LocationUpdateReceiver::class.java
                ),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
