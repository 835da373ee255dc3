/*
 * Lazy process-wide singleton that holds a GODeezer built from the application context; clear
 * drops it so that the next from call builds a new one.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;

public class GOUserSession {

    private static GOUserSession instance;
    private GODeezer deezer;


    private GOUserSession(Context context) {
        String deezerId = "YOUR_DEEZER_APP_ID";
        // When the id string is empty, deezer stays null and getGCDeezer returns null.
        if (!TextUtils.isEmpty(deezerId)) {
            this.deezer = new GODeezer(context);
        }
    }

    public static GOUserSession from(Context context) {
        if (instance == null) {
            // The application context is passed instead of the caller's context, so the instance
            // outlives any Activity safely.
            instance = new GOUserSession(context.getApplicationContext());
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }


    public GODeezer getGCDeezer() {
        return this.deezer;
    }
}
