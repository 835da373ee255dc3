/*
 * Holds millisecond durations for a second, a minute, an hour and a day, each built from the
 * previous unit, so GD_DAY is 86,400,000.
 */
package com.allevan.android.goevent.goframework.util;

/**
 * Durations in milliseconds.
 */
public class Time {

    public static final long GD_SECOND = 1000L;
    public static final long GD_MINUTE = 60 * GD_SECOND;
    public static final long GD_HOUR = 60 * GD_MINUTE;
    public static final long GD_DAY = 24 * GD_HOUR;
}
