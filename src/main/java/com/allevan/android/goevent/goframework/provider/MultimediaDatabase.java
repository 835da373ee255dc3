/*
 * Names the multimedia SQLite file and deletes it through Context.deleteDatabase, which returns
 * false when there was no such database.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;

/**
 * Local database of the photo albums and videos. A new install deletes it before any screen opens it.
 */
public class MultimediaDatabase {

    public static final String DATABASE_NAME = "multimedia.db";

    public static boolean delete(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }
}
