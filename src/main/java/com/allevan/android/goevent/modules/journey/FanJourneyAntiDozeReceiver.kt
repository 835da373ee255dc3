/*
 * Checks the schedule period each time the idle alarm fires. The alarm chain goes on only while
 * the period is During; otherwise stopMonitoring removes the geofences, the alarm and the running
 * flag.
 */
package com.allevan.android.goevent.modules.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the idle alarm set by FanJourneyAntiDozeUtil: while the journey runs during the festival
 * it restarts FanJourneyAntiDozeService (which sets the next alarm and asks for location updates);
 * once the festival is over it stops the monitoring.
 */
class FanJourneyAntiDozeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = FanJourneyManager.from(context)
        if (manager.isDuringFestival(context)) {
            FanJourneyAntiDozeService.enqueueWork(context, intent)
        } else {
            manager.stopMonitoring(context)
        }
    }
}
