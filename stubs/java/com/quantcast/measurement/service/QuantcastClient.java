// Stand-in for Quantcast's measurement client. It sends nothing: it keeps the API key, user id
// and labels it is started with and counts the activities started and not yet stopped.
package com.quantcast.measurement.service;

import android.app.Activity;
import android.content.Context;

public final class QuantcastClient {

    private static final Object LOCK = new Object();
    private static Context applicationContext;
    private static String apiKey;
    private static String userIdentifier;
    private static String[] labels;
    private static int startedActivities;

    private QuantcastClient() {
    }

    /** Starts measurement for the application. */
    public static void startQuantcast(Context context, String apiKey, String userIdentifier,
                                      String[] labels) {
        synchronized (LOCK) {
            remember(context, apiKey, userIdentifier, labels);
        }
    }

    /** Starts a session for an activity, to be matched by activityStop. */
    public static void activityStart(Activity activity, String apiKey, String userIdentifier,
                                     String[] labels) {
        synchronized (LOCK) {
            remember(activity, apiKey, userIdentifier, labels);
            startedActivities++;
        }
    }

    /** Ends the session of the last started activity. */
    public static void activityStop() {
        synchronized (LOCK) {
            if (startedActivities > 0) {
                startedActivities--;
            }
        }
    }

    private static void remember(Context context, String key, String user, String[] newLabels) {
        applicationContext = context.getApplicationContext();
        apiKey = key;
        userIdentifier = user;
        labels = newLabels == null ? null : newLabels.clone();
    }
}
