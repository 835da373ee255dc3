/*
 * Names the feeds' SQLite file and deletes it through Context.deleteDatabase, which returns false
 * when there was no such database.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;

/**
 * Local database of the news and social feeds. A new install deletes it before any screen opens it.
 */
public class FeedDatabase {

    public static final String DATABASE_NAME = "feed.db";

    public static boolean delete(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }
}
