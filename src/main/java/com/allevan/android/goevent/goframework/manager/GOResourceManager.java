/*
 * Keeps one instance, bound to the application context, whose only job is to make sure the
 * resources folder exists. The constructor creates the folder on first use and flush creates it
 * again, so later writers into that path find it in place.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;

/**
 * Keeps the resources folder, where the OTA unpacks the downloaded data, in place: it is created
 * at start-up and again after a flush, since an app update deletes it.
 */
public class GOResourceManager implements GOManager {

    private static GOResourceManager instance = null;

    private final Context context;

    private GOResourceManager(Context context) {
        this.context = context.getApplicationContext();
        getResourcesFolder();
    }

    public static GOResourceManager from(Context context) {
        if (instance == null) {
            instance = new GOResourceManager(context);
        }
        return instance;
    }

    /** The resources folder, created if missing. */
    public File getResourcesFolder() {
        File folder = new File(GOFileUtils.getResourcesPath(context));
        // The boolean result is ignored because an existing folder also returns false, so the File
        // comes back whether or not anything was created.
        folder.mkdirs();
        return folder;
    }

    @Override
    public void flush(Context context) {
        getResourcesFolder();
    }
}
