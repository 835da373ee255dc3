/*
 * Locates the app's downloaded resources under its private files folder, and offers recursive
 * delete and whole-file text reading.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Location of the downloaded resources (design images, html data) and file helpers.
 */
public class GOFileUtils {

    private static final String RESOURCES_FOLDER = "resources";

    public static String getResourcesPath(Context context) {
        // Only builds the path; the folder is not created here.
        return new File(context.getFilesDir(), RESOURCES_FOLDER).getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything below it.
     */
    public static boolean deleteHierarchy(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which goes straight to
        // deleting the file itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteHierarchy(child);
            }
        }
        // Only this delete's outcome is returned. A folder that still holds a child that could not
        // be removed is not empty, so it reports false.
        return file.delete();
    }

    /** The whole text of a downloaded file, read as UTF-8. */
    public static String readFile(File file) throws IOException {
        return readStream(new FileInputStream(file));
    }

    /** The whole text of a stream, read as UTF-8; the stream is closed. */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once, after the whole read, keeps a multi-byte UTF-8 character from being
            // split across two 8192-byte chunks.
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } finally {
            in.close();
        }
    }
}
