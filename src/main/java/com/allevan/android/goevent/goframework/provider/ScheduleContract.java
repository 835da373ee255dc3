/*
 * Builds the content URIs of shows and performances under an authority derived from the
 * application id. The URIs serve only as identifiers; no query goes through them here.
 */
package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

import com.allevan.android.goevent.BuildConfig;

/**
 * Content URIs naming schedule rows. Reminder alarms carry them as their data
 * (content://<authority>/shows/<id> or .../performances/<id>), which AlertReceiver matches.
 */
public class ScheduleContract {

    public static final String CONTENT_AUTHORITY = BuildConfig.APPLICATION_ID + ".schedule";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_SHOWS = "shows";
    private static final String PATH_PERFORMANCES = "performances";

    public static class Shows {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOWS).build();
    }

    public static class Performances {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PERFORMANCES).build();
    }
}
