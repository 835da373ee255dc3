/*
 * Reads the push registration state through a SecureSharedPreferences over the messaging prefs
 * file, using the state and language keys from GOUtils. A device counts as registered only for the
 * language its stored registration was made in.
 */
package com.allevan.android.goevent.goframework.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Push registration state, kept by GOMessagingRegistrationService in the messaging prefs
 * (gcm_<event>): state (STATE_*), registration_id (the Firebase token sent) and registration_lang
 * (the language index it was sent for).
 */
public class MessagingRegistrationHelper {

    /**
     * Of the four states, only STATE_REGISTERED counts as registered. A registration still in
     * progress (STATE_REGISTERING) reads as not registered.
     */
    public static final int STATE_UNREGISTERED = 0;
    public static final int STATE_REGISTERING = 1;
    public static final int STATE_REGISTERED = 2;
    public static final int STATE_UNREGISTERING = 3;

    public static SharedPreferences getPreferences(Context context) {
        // A new wrapper is made on each call, over the application context, so no screen is kept
        // by it.
        return new SecureSharedPreferences(GOUtils.getMessagingPrefs(), context.getApplicationContext());
    }

    /** True when the device is registered for pushes in this language. */
    public static boolean isRegistered(Context context, int language) {
        SharedPreferences preferences = getPreferences(context);
        // Both conditions must hold. Registered in language 1 but asked about language 2 gives
        // false. A missing language reads as -1, which matches no language index of 0 or more.
        return preferences.getInt(GOUtils.getMessagingRegistrationStateKey(), STATE_UNREGISTERED) == STATE_REGISTERED
                && preferences.getInt(GOUtils.getMessagingRegistrationLangKey(), -1) == language;
    }
}
