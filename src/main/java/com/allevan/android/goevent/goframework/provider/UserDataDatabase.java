/*
 * Names the user data SQLite file and deletes it through Context.deleteDatabase, which returns
 * false when there was no such database.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;

/**
 * Local database of the user data kept apart from the schedule. A new install deletes it before any screen opens it.
 */
public class UserDataDatabase {

    public static final String DATABASE_NAME = "userdata.db";

    public static boolean delete(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }
}
