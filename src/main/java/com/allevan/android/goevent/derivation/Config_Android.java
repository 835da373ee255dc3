/*
 * Holds compile-time constants for the app's features; the only one here fixes the favourite mode
 * that the rest of the app reads.
 */
package com.allevan.android.goevent.derivation;

/**
 * Build-time configuration of the features of this app.
 */
public final class Config_Android {

    public static final class Features {

        public static final class Favorite {
            /**
             * Favourite stars are carried by artists and events; their shows are the user's agenda
             * and get the reminders.
             */
            public static final Constants.FavoriteMode MODE = Constants.FavoriteMode.ArtistEvent;
        }
    }
}
