/*
 * Immutable record of one schedule day. Its fields are set once, and Serializable lets it travel
 * in an Intent extra or a Bundle.
 */
package com.allevan.android.goevent.goframework.manager.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A day of the schedule: its reference date, and when its first show starts and its last show
 * ends (null when unknown).
 */
public class DateInfo implements Serializable {

    public final Date date;
    public final Date startDatetime;
    public final Date endDatetime;

    public DateInfo(Date date, Date startDatetime, Date endDatetime) {
        this.date = date;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
    }
}
