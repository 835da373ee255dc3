/*
 * Text helpers for strings shown to the user.
 */
package com.allevan.android.goevent.gcframework.util;

import android.text.TextUtils;

/**
 * String helpers for display texts.
 */
public class GCStringUtils {

    /**
     * Upper-cases the first character, for example "ven. 12 juil." gives "Ven. 12 juil.". Null
     * and empty text are returned unchanged.
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // toUpperCase uses the default locale, and only the first UTF-16 character is changed.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
