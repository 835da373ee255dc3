// Stand-in for Quantcast's measurement client. It sends nothing and keeps nothing.
package com.quantcast.measurement.service;

import android.app.Activity;
import android.content.Context;

public final class QuantcastClient {

    private QuantcastClient() {
    }

    /** Starts measurement for the application. */
    public static void startQuantcast(Context context, String apiKey, String userIdentifier,
                                      String[] labels) {
    }

    /** Starts a session for an activity, to be matched by activityStop. */
    public static void activityStart(Activity activity, String apiKey, String userIdentifier,
                                     String[] labels) {
    }

    /** Ends the session of the last started activity. */
    public static void activityStop() {
    }
}
