/*
 * Produces the installation UUID once per process. The first call reads it from a private
 * preferences file, or creates it and stores it there. The value is then cached in a static field
 * guarded by the method's lock.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A UUID that identifies this installation on this device and stays the same across launches.
 * It is derived from ANDROID_ID when the device has a usable one, otherwise drawn at random; it is
 * kept in a plain preferences file because the encrypted preferences are keyed with it.
 */
public class GCDeviceUniqueIdGenerator {

    private static final String PREFS_FILE = "gc_device_id";
    private static final String PREFS_KEY = "device_uuid";
    /** The ANDROID_ID shared by many Android 2.2 devices. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String deviceUuid;

    public static synchronized String getDeviceUuid(Context context) {
        if (deviceUuid == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String stored = prefs.getString(PREFS_KEY, null);
            if (stored == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null && !androidId.isEmpty() && !BROKEN_ANDROID_ID.equals(androidId)) {
                    // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always
                    // yields the same UUID.
                    stored = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
                } else {
                    stored = UUID.randomUUID().toString();
                }
                // Storing even the derived value keeps the UUID fixed from then on. apply writes
                // asynchronously, but later calls in this process read the cached field anyway.
                prefs.edit().putString(PREFS_KEY, stored).apply();
            }
            deviceUuid = stored;
        }
        return deviceUuid;
    }
}
