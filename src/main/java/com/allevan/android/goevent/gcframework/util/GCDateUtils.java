/*
 * Builds display texts for schedule times. Every pattern is formatted in the locale that
 * GOLocaleManager reports, falling back to the device default, while day comparisons and date-time
 * assembly use the default time zone. formatWith joins a start part and an end part, leaving out
 * the end day when it equals the start day, and all days when a reference day is given.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formats schedule dates and times in the content language of the app.
 */
public class GCDateUtils {

    /**
     * Named patterns for SimpleDateFormat; each constant's name spells out its pattern.
     */
    public enum DateFormat {
        EEE("EEE"),
        EEEdMMM("EEE d MMM"),
        EEEdMMMM("EEE d MMMM"),
        HHmm("HH:mm"),
        MMMdd("MMM dd");

        private final String pattern;

        DateFormat(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String formatDate(Context context, DateFormat format, Date date) {
        return new SimpleDateFormat(format.pattern, getLocale(context)).format(date);
    }

    /**
     * The day of date with the hour, minute and second of time (milliseconds dropped).
     */
    public static Date datetimeWithDateAndTime(Date date, Date time) {
        Calendar calDate = new GregorianCalendar();
        calDate.setTime(date);
        Calendar calTime = new GregorianCalendar();
        calTime.setTime(time);

        // This constructor leaves the milliseconds at zero and works in the default time zone.
        return new GregorianCalendar(
                calDate.get(Calendar.YEAR),
                calDate.get(Calendar.MONTH),
                calDate.get(Calendar.DAY_OF_MONTH),
                calTime.get(Calendar.HOUR_OF_DAY),
                calTime.get(Calendar.MINUTE),
                calTime.get(Calendar.SECOND)).getTime();
    }

    /**
     * Text of a time slot such as "Ven. 12 juil. 21:30 - 23:00". The end date appears only when
     * it is another day than the start ("Ven. 12 juil. 23:30 - Sam. 13 juil. 01:00"). With a
     * refDate the slot is shown within that day, so only the times are written ("21:30 - 23:00").
     * Missing parts are left out; nothing known gives "".
     */
    public static String formatWith(Context context, Date startDate, Date startTime, Date endDate, Date endTime, Date refDate) {
        final boolean withDates = refDate == null;
        StringBuilder builder = new StringBuilder();

        if (withDates && startDate != null) {
            builder.append(GCStringUtils.capitalize(formatDate(context, DateFormat.EEEdMMM, startDate)));
        }
        if (startTime != null) {
            appendSeparated(builder, " ", formatDate(context, DateFormat.HHmm, startTime));
        }

        StringBuilder end = new StringBuilder();
        // The end day is written only when there is no start day to compare it with, or when it
        // falls on another day.
        if (withDates && endDate != null && (startDate == null || !isSameDay(startDate, endDate))) {
            end.append(GCStringUtils.capitalize(formatDate(context, DateFormat.EEEdMMM, endDate)));
        }
        if (endTime != null) {
            appendSeparated(end, " ", formatDate(context, DateFormat.HHmm, endTime));
        }
        // When only the end is known the builder is still empty, so appendSeparated adds no ' - '
        // and the result is just the end, for example '23:00'.
        if (end.length() > 0) {
            appendSeparated(builder, " - ", end.toString());
        }

        return builder.toString();
    }

    private static void appendSeparated(StringBuilder builder, String separator, String text) {
        if (builder.length() > 0) {
            builder.append(separator);
        }
        builder.append(text);
    }

    /**
     * Year plus day of year identifies one calendar day in the default time zone; the day of year
     * alone would also match the same day in another year.
     */
    private static boolean isSameDay(Date first, Date second) {
        Calendar calFirst = new GregorianCalendar();
        calFirst.setTime(first);
        Calendar calSecond = new GregorianCalendar();
        calSecond.setTime(second);
        return calFirst.get(Calendar.YEAR) == calSecond.get(Calendar.YEAR)
                && calFirst.get(Calendar.DAY_OF_YEAR) == calSecond.get(Calendar.DAY_OF_YEAR);
    }

    private static Locale getLocale(Context context) {
        Locale locale = GOLocaleManager.Companion.from(context).getLocale();
        // A null locale from the manager falls back to the device default.
        return locale != null ? locale : Locale.getDefault();
    }
}
