package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.File;

/**
 * Location of the downloaded resources (design images, html data) and file helpers.
 */
public class GOFileUtils {

    private static final String RESOURCES_FOLDER = "resources";

    public static String getResourcesPath(Context context) {
        return new File(context.getFilesDir(), RESOURCES_FOLDER).getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything below it.
     */
    public static boolean deleteHierarchy(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteHierarchy(child);
            }
        }
        return file.delete();
    }
}
