/*
 * Runs on the IntentService worker thread, one request at a time. It fetches the version file,
 * compares each part with the installed version, downloads and unpacks the newer parts, and
 * records their versions. Data and map versions are kept in preferences through
 * SecureSharedPreferences, while the schedule version comes from GOSQLiteProvider. When anything
 * changed, it posts to the main thread to flush the managers and broadcast, and in every case it
 * ends by calling GOUpdateManager.onUpdateEnded.
 */
package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.root.GoeventApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Over-the-air update of the schedule, the data (texts, design images) and the maps.
 * <p>
 * It reads the version file GOWebServiceUtils.OTA_PATH_FILE_VERSION, a JSON object
 * {"schedule": S, "data": D, "map": M}, and for each version newer than the one installed:
 * <ul>
 * <li>schedule: downloads schedule.zip and unpacks its schedule_S.sqlite into the resources path;</li>
 * <li>data: downloads data-vD.zip and unpacks it into the resources path (texts_<lang>.json,
 * images...);</li>
 * <li>map: downloads map-M.zip and unpacks it into the maps folder of the resources path.</li>
 * </ul>
 * Then the managers are flushed and the LocalBroadcast ACTION_OTA is sent, with EXTRA_OTA_TYPE
 * (OTA_TYPE_SCHEDULE or OTA_TYPE_DATA) and, on the last one, EXTRA_OTA_FINISHED.
 */
public class GOUpdateService extends IntentService {

    private static final String TAG = "GOUpdateService";

    public static final String ACTION_OTA = "com.allevan.android.goevent.gcframework.action.OTA";
    public static final String EXTRA_OTA_TYPE = "com.allevan.android.goevent.gcframework.extra.OTA_TYPE";
    public static final String EXTRA_OTA_FINISHED = "com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED";

    public static final int OTA_TYPE_SCHEDULE = 0;
    public static final int OTA_TYPE_DATA = 1;

    /** Version of the data shipped in the app's assets. */
    public static final int BUNDLE_IMAGES_VERSION = 0;

    private static final String IMAGES_VERSION_KEY = "ota_images_version_fetedelhumanite-2019";
    private static final String MAP_VERSION_KEY = "ota_map_version_fetedelhumanite-2019";

    private static final Pattern SCHEDULE_FILE_PATTERN = Pattern.compile(GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE);

    /**
     * Created lazily by getHttpClient and shared by all downloads.
     */
    private static OkHttpClient httpClient;

    public GOUpdateService() {
        super(TAG);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, GOUpdateService.class);
    }

    /*
     * Installed versions
     */

    public static void initialiseImagesVersionToBundleVersion(Context context) {
        setVersion(context, IMAGES_VERSION_KEY, BUNDLE_IMAGES_VERSION);
    }

    public static int getImagesVersion(Context context) {
        return new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getInt(IMAGES_VERSION_KEY, BUNDLE_IMAGES_VERSION);
    }

    /** Version of the unpacked maps, 0 when there are none. */
    public static int getMapVersion(Context context) {
        // A missing maps folder, for instance after the resources folder was deleted, reads as
        // version 0. The next check then downloads the maps again, whatever version is stored.
        if (!GOMapManager.getMapsFolder(context).exists()) {
            return 0;
        }
        return new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getInt(MAP_VERSION_KEY, 0);
    }

    private static void setVersion(Context context, String key, int version) {
        new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).edit().putInt(key, version).apply();
    }

    /*
     * Update
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            runUpdate();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "OTA update failed", e);
        } finally {
            // Clears GOUpdateManager's updating flag after success, a caught failure or an
            // unchecked exception alike; without it no later check could start.
            GOUpdateManager.from(this).onUpdateEnded();
        }
    }

    private void runUpdate() throws IOException, JSONException {
        JSONObject versions = new JSONObject(downloadString(GOWebServiceUtils.OTA_PATH_FILE_VERSION));
        // Each part is compared with strict greater-than, so an equal version downloads nothing; a
        // missing key reads as 0.
        int scheduleVersion = versions.optInt("schedule", 0);
        int dataVersion = versions.optInt("data", 0);
        int mapVersion = versions.optInt("map", 0);

        boolean scheduleUpdated = false;
        boolean dataUpdated = false;
        boolean mapUpdated = false;

        File resources = new File(GOFileUtils.getResourcesPath(this));
        // Created before any unpacking, since the resources folder may have been deleted.
        resources.mkdirs();

        if (scheduleVersion > GOSQLiteProvider.getInstance(this).getDatabaseVersion()) {
            // The zip is unpacked first, then the provider is reset and older databases deleted. A
            // failure while unpacking throws before the provider is touched.
            unzipScheduleDatabase(download(GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP), resources);
            GOSQLiteProvider.getInstance(this).resetDatabase();
            GOSQLiteProvider.getInstance(this).deleteDeprecatedDatabases();
            scheduleUpdated = true;
        }

        // An exception in an earlier part skips this part and the ones after it for this run.
        if (dataVersion > getImagesVersion(this)) {
            unzip(download(String.format(Locale.US, GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, dataVersion)), resources);
            // Stored only after the unzip completes, so an interrupted download keeps the old
            // version and is tried again on the next check.
            setVersion(this, IMAGES_VERSION_KEY, dataVersion);
            dataUpdated = true;
        }

        if (mapVersion > getMapVersion(this)) {
            File maps = GOMapManager.getMapsFolder(this);
            // The whole maps folder is cleared first, so files of the previous map set do not stay
            // beside the new ones.
            GOFileUtils.deleteHierarchy(maps);
            maps.mkdirs();
            unzip(download(String.format(Locale.US, GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, mapVersion)), maps);
            setVersion(this, MAP_VERSION_KEY, mapVersion);
            mapUpdated = true;
        }

        if (scheduleUpdated || dataUpdated || mapUpdated) {
            // A map-only update flushes the managers but sends no broadcast, because publish
            // receives only the schedule and data flags.
            publish(scheduleUpdated, dataUpdated);
        }
    }

    /**
     * On the main thread: reloads every manager, then tells the screens what changed.
     */
    private void publish(final boolean scheduleUpdated, final boolean dataUpdated) {
        final Context context = getApplicationContext();
        // Posted to the main looper, so flushManagers and the broadcasts run on the main thread,
        // possibly after this worker has moved on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((GoeventApplication) context).flushManagers();

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                if (scheduleUpdated) {
                    // With both schedule and data updated, two broadcasts go out: the schedule one
                    // with EXTRA_OTA_FINISHED false, then the data one with true. Schedule alone
                    // sends one broadcast with true.
                    broadcastManager.sendBroadcast(new Intent(ACTION_OTA)
                            .putExtra(EXTRA_OTA_TYPE, OTA_TYPE_SCHEDULE)
                            .putExtra(EXTRA_OTA_FINISHED, !dataUpdated));
                }
                if (dataUpdated) {
                    broadcastManager.sendBroadcast(new Intent(ACTION_OTA)
                            .putExtra(EXTRA_OTA_TYPE, OTA_TYPE_DATA)
                            .putExtra(EXTRA_OTA_FINISHED, true));
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls still create only one client.
     */
    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    private static Response download(String url) throws IOException {
        Response response = getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        // Any non-2xx code, such as 404, closes the response and throws. A successful response is
        // returned open, and the caller must close it, as downloadString and both unzip methods
        // do.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(String.format(Locale.US, "HTTP %d for %s", response.code(), url));
        }
        return response;
    }

    private static String downloadString(String url) throws IOException {
        Response response = download(url);
        try {
            // Reads the whole body into memory before the response is closed.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Unpacks the schedule_N.sqlite entries of the zip into the folder. Each file is written
     * under a temporary name first, so a partial download never looks like a schedule.
     */
    private static void unzipScheduleDatabase(Response response, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(response.body().byteStream());
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Only the base name is kept, so a matching entry inside a sub-folder of the zip
                // is written at the top of the folder.
                String name = new File(entry.getName()).getName();
                // matches() needs the whole name to fit the pattern. Other entries are skipped,
                // and getNextEntry moves past their bytes.
                if (!entry.isDirectory() && SCHEDULE_FILE_PATTERN.matcher(name).matches()) {
                    File temporary = new File(folder, name + ".part");
                    copy(zip, temporary);
                    // renameTo reports failure by returning false rather than throwing, hence the
                    // explicit check.
                    if (!temporary.renameTo(new File(folder, name))) {
                        throw new IOException("Cannot install " + name);
                    }
                }
            }
        } finally {
            zip.close();
            response.close();
        }
    }

    /**
     * Unpacks every entry of the zip into the folder, keeping its sub-folders.
     */
    private static void unzip(Response response, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(response.body().byteStream());
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                // Comparing canonical paths rejects any entry that resolves outside the folder,
                // such as "../x", and aborts the whole unzip with an IOException.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created here because a zip need not list a directory
                    // entry before its files.
                    file.getParentFile().mkdirs();
                    copy(zip, file);
                }
            }
        } finally {
            zip.close();
            response.close();
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // On a ZipInputStream, read returns -1 at the end of the current entry, so one call
            // copies one file; an existing file is overwritten.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
