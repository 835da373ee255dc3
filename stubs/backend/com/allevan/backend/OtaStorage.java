// Replaces the festival's back end (not rebuilt; a local replacement): the over-the-air storage
// host and the images host.
package com.allevan.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the data folder the way GOUpdateService reads it:
 * <ul>
 * <li>.../latest/version: {"schedule": S, "data": D, "map": M}, the highest S of the files
 * schedule_S.sql, D of the folders data-vD and M of the folders map-M (0 when there is none);</li>
 * <li>.../latest/schedule.zip: schedule_S.sqlite, the SQLite database built from the app's schema and
 * schedule_S.sql;</li>
 * <li>.../latest/data-vD.zip and .../maps/map-M.zip: the files of those folders;</li>
 * <li>images host, .../mobile/&lt;name&gt;.jpg: the file images/&lt;name&gt;.jpg.</li>
 * </ul>
 */
public class OtaStorage {

    private static final Pattern SCHEDULE_SQL = Pattern.compile("schedule_(\\d+)\\.sql");
    private static final Pattern DATA_FOLDER = Pattern.compile("data-v(\\d+)");
    private static final Pattern MAP_FOLDER = Pattern.compile("map-(\\d+)");

    private static final Pattern DATA_ZIP_PATH = Pattern.compile(".*/latest/(data-v\\d+)\\.zip");
    private static final Pattern MAP_ZIP_PATH = Pattern.compile(".*/maps/(map-\\d+)\\.zip");
    private static final Pattern IMAGE_PATH = Pattern.compile(".*/mobile/([^/]+\\.jpg)");

    private final File dataDir;

    OtaStorage(File dataDir) {
        this.dataDir = dataDir;
    }

    void handle(BackendServer.Call call) throws Exception {
        Matcher matcher;
        if (call.path.endsWith("/latest/version")) {
            JsonObject versions = new JsonObject();
            versions.addProperty("schedule", highestVersion(SCHEDULE_SQL));
            versions.addProperty("data", highestVersion(DATA_FOLDER));
            versions.addProperty("map", highestVersion(MAP_FOLDER));
            call.json(versions);
        } else if (call.path.endsWith("/latest/schedule.zip") && highestVersion(SCHEDULE_SQL) > 0) {
            int version = highestVersion(SCHEDULE_SQL);
            File database = buildDatabase(new File(dataDir, "schedule_" + version + ".sql"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("schedule_" + version + ".sqlite"));
                zip.write(Files.readAllBytes(database.toPath()));
                zip.closeEntry();
            }
            Files.delete(database.toPath());
            call.send(200, "application/zip", bytes.toByteArray());
        } else if ((matcher = DATA_ZIP_PATH.matcher(call.path)).matches()
                || (matcher = MAP_ZIP_PATH.matcher(call.path)).matches()) {
            File folder = new File(dataDir, matcher.group(1));
            if (!folder.isDirectory()) {
                call.notFound();
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                addFolder(zip, folder, "");
            }
            call.send(200, "application/zip", bytes.toByteArray());
        } else {
            call.notFound();
        }
    }

    void handleImage(BackendServer.Call call) throws IOException {
        Matcher matcher = IMAGE_PATH.matcher(call.path);
        File image = matcher.matches() ? new File(new File(dataDir, "images"), matcher.group(1)) : null;
        if (image != null && image.isFile()) {
            call.send(200, "image/jpeg", Files.readAllBytes(image.toPath()));
        } else {
            call.notFound();
        }
    }

    private int highestVersion(Pattern pattern) {
        int highest = 0;
        String[] names = dataDir.list();
        for (String name : names != null ? names : new String[0]) {
            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {
                highest = Math.max(highest, Integer.parseInt(matcher.group(1)));
            }
        }
        return highest;
    }

    /**
     * Runs the app's schema (src/main/res/raw/schedule_schema.sql of the project that holds
     * stubs/backend/data), then the SQL file of the data, into a new SQLite database file.
     */
    private File buildDatabase(File sqlFile) throws IOException, SQLException {
        File database = File.createTempFile("schedule", ".sqlite");
        Files.delete(database.toPath());
        File project = dataDir.getAbsoluteFile().getParentFile().getParentFile().getParentFile();
        String sql = new String(Files.readAllBytes(new File(project, "src/main/res/raw/schedule_schema.sql").toPath()), "UTF-8")
                + new String(Files.readAllBytes(sqlFile.toPath()), "UTF-8");
        // The driver is called directly: DriverManager refuses drivers of another class loader.
        try (Connection connection = new org.sqlite.JDBC().connect("jdbc:sqlite:" + database.getAbsolutePath(), new Properties());
             Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        }
        return database;
    }

    private static void addFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isDirectory()) {
                addFolder(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
