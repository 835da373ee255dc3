/*
 * Schedules and cancels a single exact wake-up alarm that broadcasts to
 * FanJourneyAntiDozeReceiver. The delay is twice a loitering value obtained through the string
 * extension, or a default when that value does not parse.
 */
package com.allevan.android.goevent.modules.journey

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.AlarmManagerCompat
import com.allevan.android.goevent.modules.journey.extension.string

object FanJourneyAntiDozeUtil {

    private val logTag = "AlarmHelper"

    fun setLocationRequestAlarm(context: Context) {
        val alarmDelay = getAlarmDelayMillis(context)
        val alarmTriggerTime = System.currentTimeMillis() + alarmDelay

        createAlarmPendingIntent(context).also {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first drops any pending alarm, so only one stays scheduled;
            // setExactAndAllowWhileIdle lets it fire during Doze.
            alarmManager.cancel(it)

            AlarmManagerCompat.setExactAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    alarmTriggerTime,
                    it
            )
        }
    }

    fun clearLocationRequestAlarm(context: Context) {
        val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Builds an equal PendingIntent, which AlarmManager matches to the alarm set in
        // setLocationRequestAlarm.
        alarmManager.cancel(createAlarmPendingIntent(context))
    }

    private fun getAlarmDelayMillis(context: Context): Long {
        // Falls back to LOITERING_DEFAULT when the string does not parse as an Int. Example: a
        // value of 300000 gives a 600000 ms delay.
        val loitering =
                600110.string(context).toIntOrNull() ?:
                        FanJourneyManager.LOITERING_DEFAULT
        return 2L * loitering
    }

    private fun createAlarmPendingIntent(context: Context) =
            Intent(
                    context,
                    FanJourneyAntiDozeReceiver::class.java
            ).let {
                PendingIntent.getBroadcast(
                        context,
                        0,
                        it,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
}
