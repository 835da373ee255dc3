/*
 * Minute-based arithmetic on Date, done through a GregorianCalendar copy.
 */
package com.allevan.android.goevent.modules.journey.extension

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

fun Date.asCalendar(): Calendar = GregorianCalendar().also { it.time = this }

fun Date.plus(minutes: Int) = asCalendar().run {
    add(Calendar.MINUTE, minutes)
    time
}

/**
 * Negating lets plus cover both directions.
 */
fun Date.minus(minutes: Int) = plus(-minutes)
