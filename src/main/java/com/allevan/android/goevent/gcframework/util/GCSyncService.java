/*
 * Base class for IntentService workers that call the web services. One OkHttpClient is created
 * lazily and shared by every subclass through a static field, so they all use the same disk cache
 * and timeouts.
 */
package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;
import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Base of the background services that talk to the web services. They share one OkHttp client
 * with a disk cache. A caller may pass a ResultReceiver in EXTRA_STATUS_RECEIVER to hear about the
 * work; errors are reported with EXTRA_ERROR_TITLE / EXTRA_ERROR_SUBTITLE texts.
 */
public abstract class GCSyncService extends IntentService {

    public static final String EXTRA_STATUS_RECEIVER = "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER";
    public static final String EXTRA_ERROR_TITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE";
    public static final String EXTRA_ERROR_SUBTITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE";

    /**
     * 10 MiB, that is 10485760 bytes of disk cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static OkHttpClient httpClient;

    public GCSyncService(String name) {
        super(name);
    }

    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(new File(context.getApplicationContext().getCacheDir(), "http"), CACHE_SIZE))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    protected OkHttpClient getHttpClient() {
        // Subclasses use the service itself as the context for reaching the shared client.
        return getHttpClient(this);
    }
}
