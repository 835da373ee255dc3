/*
 * Helpers for the favourites, reminder and push tests. They put shows straight into the schedule
 * database through GOSQLiteProvider, write the reminder settings and texts, read back or clear the
 * alarms held by Robolectric's shadow AlarmManager, and set the Facebook SDK's current access
 * token. A test takes now() once, builds show starts from it with MINUTE and HOUR, and passes the
 * same value to alarms() so that each alarm's minute count is measured from it. reminderDelays
 * must run before GOAlertManager is next fetched, because it nulls that class's static instance
 * field.
 */
package com.allevan.android.goevent.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Set-up shared by the favourites, reminders and push tests. */
public final class FavoritesFixtures {

    /**
     * Both are milliseconds: MINUTE is 60,000 and HOUR is 3,600,000.
     */
    public static final long MINUTE = 60 * 1000L;
    public static final long HOUR = 60 * MINUTE;

    private FavoritesFixtures() {
    }

    /** The time now, to the second as the schedule's times. */
    public static long now() {
        // Integer division drops the milliseconds, so 12,345 becomes 12,000. The schedule stores
        // start times as HH:mm:ss, so a start built from this value loses nothing when stored, and
        // an alarm's distance from it is a whole number of minutes.
        return System.currentTimeMillis() / 1000 * 1000;
    }

    /**
     * Adds to the schedule database an artist (type 2) or event (type 0) and one show of it per
     * start time, with the ids firstShowId, firstShowId + 1...
     */
    public static void shows(Context context, int type, int id, String title, int firstShowId, long... starts) {
        // Every insert goes through the provider's single shared database, which is the one the
        // app's managers read.
        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();
        // Type 0 goes into Events and every other type into Artists, so type 2 writes the artist
        // row.
        db.execSQL("INSERT INTO " + (type == 0 ? "Events" : "Artists") + " (_id, title) VALUES (?, ?)", new Object[]{id, title});
        // Both formats use the JVM's default time zone, so each start is stored as local
        // wall-clock day and time. Locale.US keeps the digits ASCII.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        for (int i = 0; i < starts.length; i++) {
            Date start = new Date(starts[i]);
            // Every show gets venue 1 and has no end time, and ref_date is the start day. For
            // example, firstShowId 10 with two starts gives shows 10 and 11.
            db.execSQL("INSERT INTO Shows (_id, object_id, object_type, venue_id, ref_date, date_start, time_start) VALUES (?, ?, ?, 1, ?, ?, ?)",
                    new Object[]{firstShowId + i, id, type, day.format(start), day.format(start), time.format(start)});
        }
    }

    /**
     * The schedule's reminder delays (ms), as the alert manager takes them up when the app starts
     * again after the schedule came.
     */
    public static void reminderDelays(Context context, String delays, String defaultDelay) throws ReflectiveOperationException {
        // Both keys go into one INSERT, and the values are stored exactly as the strings given.
        GOSQLiteProvider.getInstance(context).getDatabase().execSQL("INSERT INTO AppConfiguration (config_key, value) VALUES "
                + "('feature_fav_reminder_delays', ?), ('feature_fav_reminder_default_delay', ?)", new Object[]{delays, defaultDelay});
        GOConfigManager.from(context).flush(context);
        // Reflection sets the private static field named instance to null, as a fresh process
        // would have it. If the field is renamed, this throws NoSuchFieldException.
        Field instance = GOAlertManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Texts the reminders use, where GOTextManager reads them. */
    public static void reminderTexts(Context context) throws IOException {
        // The text has a "one" and an "other" form: %1$s takes the title and %2$d the number of
        // minutes.
        AppDataFixtures.texts(context, "{\"20011\": {\"one\": \"%1$s commence dans %2$d minute\", \"other\": \"%1$s commence dans %2$d minutes\"}}");
    }

    /** The alarms set, sorted, each as "<path of its data> in <minutes from now> min". */
    public static List<String> alarms(Context context, long now) {
        List<String> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager(context)).getScheduledAlarms()) {
            // The shadow keeps the Intent that each alarm's PendingIntent was built from. That
            // Intent must carry data, or getPath fails.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // substring(1) drops the leading slash of the path. Integer division truncates, so an
            // alarm 90 min 30 s away gives 5,430,000 / 60,000 = 90 min.
            alarms.add(intent.getData().getPath().substring(1) + " in " + (alarm.triggerAtTime - now) / MINUTE + " min");
        }
        // Sorting makes the result independent of the order in which the alarms were set. The
        // strings sort by path first.
        Collections.sort(alarms);
        return alarms;
    }

    /** What a reboot does: every alarm is gone. */
    public static void dropAlarms(Context context) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager(context)).getScheduledAlarms()) {
            // Each scheduled alarm is cancelled through its own PendingIntent, which leaves the
            // shadow's list empty.
            alarmManager(context).cancel(alarm.operation);
        }
    }

    public static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The user Facebook has logged in (null: none), as the SDK gives it to GOFacebook. */
    public static void facebookUser(String facebookId) {
        // Passing null clears the current token. Otherwise the token string is "token-" plus the
        // id, the app id comes from the SDK, and the user id is the Facebook id itself.
        AccessToken.setCurrentAccessToken(facebookId == null ? null : new AccessToken("token-" + facebookId,
                FacebookSdk.getApplicationId(), facebookId, Arrays.asList("public_profile", "user_friends"), null, null, null, null, null));
    }
}
