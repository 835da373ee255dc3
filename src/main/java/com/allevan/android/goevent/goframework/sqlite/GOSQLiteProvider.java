/*
 * Holds one process-wide open SQLiteDatabase for the schedule and decides which file backs it.
 * getDatabase opens lazily, choosing the downloaded schedule_N.sqlite with the highest N in the
 * resources path, or else the database built from the bundled schema. The choice holds until
 * resetDatabase or delete closes the handle. The open, reset and delete methods are synchronized
 * on the instance, so one cannot run while another is in progress.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives the schedule database every screen queries. It is the newest schedule_N.sqlite downloaded
 * by the OTA into the resources path, or, while none was downloaded, an empty database built from
 * the schema shipped with the app (res/raw/schedule_schema.sql).
 */
public class GOSQLiteProvider {

    /** Name of the database built from the shipped schema, in the app's databases folder. */
    private static final String BUNDLED_DATABASE_NAME = "schedule_bundled.sqlite";

    /**
     * Decides which files in the resources path count as schedule databases, both for choosing one
     * and for deleting.
     */
    private static final Pattern SCHEDULE_FILE_PATTERN = Pattern.compile(GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE);
    /**
     * Extracts N from a file name. A schedule file without this form counts as version 0.
     */
    private static final Pattern SCHEDULE_VERSION_PATTERN = Pattern.compile("schedule_(\\d+)\\.sqlite");

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static GOSQLiteProvider instance = null;

    private final Context context;
    private SQLiteDatabase database;

    private GOSQLiteProvider(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GOSQLiteProvider getInstance(Context context) {
        if (instance == null) {
            instance = new GOSQLiteProvider(context);
        }
        return instance;
    }

    /**
     * Returns the open schedule database, opening it first if needed (also after a close or a
     * reset).
     */
    public synchronized SQLiteDatabase getDatabase() {
        // Also reopens when the handle was closed elsewhere. A newer file downloaded meanwhile is
        // picked up only here, once the old handle is gone.
        if (database == null || !database.isOpen()) {
            File scheduleFile = getCurrentScheduleFile();
            if (scheduleFile != null) {
                // Opened read-write on the downloaded file itself; openDatabase throws an
                // SQLiteException if the file cannot be opened.
                database = SQLiteDatabase.openDatabase(scheduleFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                database = openBundledDatabase();
            }
        }
        return database;
    }

    /**
     * Version N of the schedule_N.sqlite in use, 0 when the database is the one built from the
     * shipped schema.
     */
    public int getDatabaseVersion() {
        File scheduleFile = getCurrentScheduleFile();
        // Scans the folder again instead of asking the open handle, so after a download and before
        // resetDatabase this can name a newer file than the one in use.
        return scheduleFile != null ? getScheduleFileVersion(scheduleFile.getName()) : 0;
    }

    /**
     * Closes the database so the next getDatabase() opens the current file again, for instance
     * after a language change or once a new schedule has been downloaded.
     */
    public synchronized void resetDatabase() {
        if (database != null) {
            // Only the handle is dropped and the file stays; the next getDatabase chooses a file
            // again.
            database.close();
            database = null;
        }
    }

    /**
     * Closes and deletes every schedule database, downloaded or built.
     */
    public synchronized void delete() {
        // Closes first, so no file is deleted under a live handle.
        resetDatabase();
        File[] files = new File(GOFileUtils.getResourcesPath(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (isScheduleFile(file)) {
                    // SQLiteDatabase.deleteDatabase also removes the journal and WAL files that
                    // sit beside the database.
                    deleteDatabaseFile(file);
                }
            }
        }
        context.deleteDatabase(BUNDLED_DATABASE_NAME);
    }

    /**
     * Deletes the downloaded schedule databases older than the one in use.
     */
    public synchronized void deleteDeprecatedDatabases() {
        File current = getCurrentScheduleFile();
        File[] files = new File(GOFileUtils.getResourcesPath(context)).listFiles();
        // With no schedule file in the folder there is nothing to keep or delete.
        if (current == null || files == null) {
            return;
        }
        for (File file : files) {
            // Every schedule file other than the one getDatabase would pick is deleted.
            if (isScheduleFile(file) && !file.getName().equals(current.getName())) {
                deleteDatabaseFile(file);
            }
        }
    }

    /**
     * Returns the schedule_N.sqlite of the resources path with the highest N, or null.
     */
    private File getCurrentScheduleFile() {
        File[] files = new File(GOFileUtils.getResourcesPath(context)).listFiles();
        File current = null;
        if (files != null) {
            for (File file : files) {
                if (isScheduleFile(file)
                        && (current == null || getScheduleFileVersion(file.getName()) > getScheduleFileVersion(current.getName()))) {
                    current = file;
                }
            }
        }
        return current;
    }

    private static boolean isScheduleFile(File file) {
        return file.isFile() && SCHEDULE_FILE_PATTERN.matcher(file.getName()).matches();
    }

    static int getScheduleFileVersion(String fileName) {
        Matcher matcher = SCHEDULE_VERSION_PATTERN.matcher(fileName);
        // An N too large for an int makes parseInt throw NumberFormatException.
        return matcher.matches() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    private static void deleteDatabaseFile(File file) {
        SQLiteDatabase.deleteDatabase(file);
    }

    /**
     * Opens the database built from the shipped schema, creating it on first use.
     */
    private SQLiteDatabase openBundledDatabase() {
        File file = context.getDatabasePath(BUNDLED_DATABASE_NAME);
        // The databases folder may not exist yet on a fresh install, and openOrCreateDatabase
        // needs the parent folder.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The user version stays 0 until the schema has been created in full.
        if (db.getVersion() == 0) {
            // One transaction covers the whole schema. If a statement fails, endTransaction rolls
            // everything back, the version stays 0 and the next open starts again from scratch.
            db.beginTransaction();
            try {
                // Statements are cut at every semicolon, so no statement in the schema may contain
                // one, as in a trigger body or a string literal. Blank pieces, such as the one
                // after the last semicolon, are skipped.
                for (String statement : readSchema().split(";")) {
                    if (statement.trim().length() > 0) {
                        db.execSQL(statement);
                    }
                }
                // Set inside the transaction, so it commits together with the schema.
                db.setVersion(1);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return db;
    }

    private String readSchema() {
        try {
            return GOFileUtils.readStream(context.getResources().openRawResource(R.raw.schedule_schema));
        } catch (IOException e) {
            // Rethrown unchecked with the IOException as its cause, so the failure surfaces from
            // getDatabase().
            throw new IllegalStateException(String.format(Locale.US, "Cannot read the schedule schema: %s", e.getMessage()), e);
        }
    }
}
