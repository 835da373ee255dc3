/*
 * Overlap helpers for closed ranges, plus a minute-length property for date ranges.
 */
package com.allevan.android.goevent.modules.journey.extension

import java.util.Date
import kotlin.ranges.ClosedRange
import kotlin.ranges.rangeTo

/**
 * Shared endpoints count as overlap, so 1..3 and 3..5 intersect.
 */
fun <T : Comparable<T>> ClosedRange<T>.intersects(other: ClosedRange<T>) =
        contains(other.start) || contains(other.endInclusive) ||
        other.contains(start) || other.contains(endInclusive)

fun <T : Comparable<T>> ClosedRange<T>.intersection(other: ClosedRange<T>): ClosedRange<T>? {
    if (!intersects(other)) {
        return null
    } else if (this == other) {
        return this
    }

    val start = this.start
    val end = this.endInclusive
    val otherStart = other.start
    val otherEnd = other.endInclusive

    // The later start and the earlier end bound the overlap: 1..5 with 3..8 gives 3..5.
    val newRangeStart = if (otherStart >= start) otherStart else start
    val newRangeEnd = if (otherEnd >= end) end else otherEnd

    return newRangeStart..newRangeEnd
}

/**
 * Whole minutes with any remainder dropped, so a 90-second range gives 1.
 */
val ClosedRange<Date>.interval
    get() = ((endInclusive.time - start.time) / 1000 / 60).toInt()
