/*
 * Puts the data the app reads after an OTA directly into place: the texts file, the design files
 * of the local back end, and rows of the schedule database. Each write is followed by a flush of
 * the manager that caches that data, so the app sees it. setting and show only build statements;
 * sql runs them and reloads the configuration. festivalToday and friendsFinderToday build on these
 * helpers. The looper and reflection helpers serve tests that wait for background work or read
 * private state.
 */
package com.allevan.android.goevent.testutil;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.root.GoeventApplication;
import com.facebook.AccessToken;

import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Texts as the data OTA leaves them, rows of the schedule database built from the shipped schema,
 * and the festival period.
 */
public final class AppDataFixtures {

    private AppDataFixtures() {
    }

    /** Writes the texts file of the current language (a JSON object) and reloads the texts. */
    public static void texts(Context context, String json) throws IOException {
        File file = GOTextManager.getTextsFile(context);
        // Creates the language folder on first use; mkdirs does nothing when it already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Without the flush, the manager keeps the texts it loaded before.
        GOTextManager.from(context).flush(context);
    }

    /**
     * Leaves the data of the local back end's data-v1 (design images, colors, texts) where the
     * data OTA unpacks it, then flushes the managers as the OTA does.
     */
    public static void designData(Context context) throws IOException {
        File resources = new File(GOFileUtils.getResourcesPath(context));
        resources.mkdirs();
        // The path is relative to the working directory of the test run.
        for (File file : new File("stubs/backend/data/data-v1").listFiles()) {
            // REPLACE_EXISTING lets a second call overwrite files of the same name.
            Files.copy(file.toPath(), new File(resources, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ((GoeventApplication) context.getApplicationContext()).flushManagers();
    }

    /** Runs the statements on the schedule database, then reloads the settings and the period. */
    public static void sql(Context context, String... statements) {
        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // The flush comes after all the statements, so AppConfiguration and Shows changes reach
        // the config manager together, including the festival period.
        GOConfigManager.from(context).flush(context);
    }

    /** A setting row of AppConfiguration. */
    public static String setting(String key, String value) {
        // Returns the statement text only; pass it to sql to run it.
        return "INSERT OR REPLACE INTO AppConfiguration (config_key, value) VALUES ('" + key + "', '" + value + "')";
    }

    /** A show of the object at the venue, from start to end (local time), its day as ref_date. */
    public static String show(int id, int objectId, int venueId, Date start, Date end) {
        // object_type is always 2 and sort_order equals the id. Days and times use the default
        // time zone, so a show from 23:30 to 00:30 gets date_end the day after date_start, and
        // ref_date is the start's day.
        return String.format(Locale.US, "INSERT INTO Shows (_id, object_id, object_type, venue_id, ref_date, "
                        + "date_start, time_start, date_end, time_end, sort_order) VALUES (%d, %d, 2, %d, '%s', '%s', '%s', '%s', '%s', %d)",
                id, objectId, venueId, day(start), day(start), time(start), day(end), time(end), id);
    }

    /** Makes today a festival day (the period is During) with one show of artist 1 at venue 1. */
    public static void festivalToday(Context context) {
        // The show runs from 30 min before now to 30 min after, 1800000 ms each way.
        long now = System.currentTimeMillis();
        // INSERT OR IGNORE lets a second call keep the existing artist 1. The UPDATE sets ref_date
        // to today even when the start fell on the previous day: at 00:10, show() writes the day
        // of 23:40, and the UPDATE moves it to today.
        sql(context, "INSERT OR IGNORE INTO Artists (_id, title) VALUES (1, 'Les Ondes Rouges')",
                show(1000, 1, 1, new Date(now - 1800000L), new Date(now + 1800000L)),
                "UPDATE Shows SET ref_date = '" + day(new Date(now)) + "' WHERE _id = 1000");
    }

    /** A friends finder map of the festival grounds (1.5 km around its centre), open today. */
    public static void friendsFinderToday(Context context) throws IOException {
        File maps = GOMapManager.getMapsFolder(context);
        maps.mkdirs();
        // center_radius 1500 is the 1.5 km of the doc comment, and friend_finder true marks this
        // map for the friends finder.
        try (FileOutputStream out = new FileOutputStream(new File(maps, "maps.json"))) {
            out.write(("{\"maps\": [{\"id\": 1, \"name\": \"Plan\", \"center_latitude\": 47.012, \"center_longitude\": 3.845,"
                    + " \"center_radius\": 1500, \"friend_finder\": true}]}").getBytes(StandardCharsets.UTF_8));
        }
        // Reloads the maps manager so it reads the new maps.json.
        GOMapManager.from(context).flush(context);
        String today = day(new Date());
        // A start and end on the same day open the friends finder for today only.
        sql(context, setting("friendfinder_date_start", today), setting("friendfinder_date_end", today));
    }

    /**
     * The fan's phone ready for the friends finder: location on and allowed, Facebook user 10001
     * (stubs/backend/data/facebook.json) with the friends permission, as GOFacebook tells it.
     */
    public static FriendsFinderManager friendsFinderPhone(Application app) {
        // Location is allowed and both the GPS and network providers are on, so either one can
        // report.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Sets the current token for user 10001 with the user_friends permission.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "10001",
                Arrays.asList("public_profile", "user_friends"), null, null, null, null, null));
        FriendsFinderManager friendsFinder = FriendsFinderManager.from(app);
        // Registers the friends finder as a user listener of GOFacebook and returns it for the
        // test to drive.
        GOFacebook.from(app).registerUserListener(app, friendsFinder);
        return friendsFinder;
    }

    /**
     * Formats yyyy-MM-dd in the default time zone, with Locale.US keeping the digits ASCII. A new
     * formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    public static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Uses the 24-hour HH:mm:ss form, so 8 pm gives 20:00:00, the form the Shows rows use.
     */
    public static String time(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    /** Runs the main looper until done holds (background tasks post their results to it). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20000 ms.
        idleUntil(done, 20000);
    }

    /** As idleUntil(done), for timeoutMillis at most. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // Makes at most timeoutMillis / 10 rounds of an idle and a 10 ms sleep, so 10000 gives at
        // most 1000 rounds. It returns quietly when time runs out, so callers must assert the
        // condition afterwards. The sleep gives background threads time to post.
        for (long i = 0; i < timeoutMillis / 10 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The value of a private field, for state the app keeps no accessor for. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // Walks from the object's class up to Object. The first declaration found wins, so a
        // subclass field hides a same-named field higher up.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ignored) {
                // declared higher up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
