/*
 * Helpers for the audio and onboarding tests. data writes placeholder images, texts and settings,
 * then flushes the managers. startedService and runService pick a started IntentService out of the
 * application's queue and run its work on the test thread. serve answers HTTP on the loopback
 * address, queuedMetrics and lastEvent read the metrics queue by reflection, and wentOn tells
 * whether the onboarding moved on to the wristband step.
 */
package com.allevan.android.goevent.testutil;

import android.app.Application;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.WristbandOnboardingStepFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the audio and onboarding tests. */
public final class AudioOnboardingFixtures {

    private AudioOnboardingFixtures() {
    }

    /**
     * Lays down the downloaded data the screens need: the menubar icons and Qobuz logo, the given texts
     * (the JSON object of texts_fre.json) and AppConfiguration settings (key, value, ...), then
     * reloads the managers as after an OTA.
     */
    public static void data(Context context, String textsJson, String... config) throws IOException {
        File resources = new File(GOFileUtils.getResourcesPath(context));
        resources.mkdirs();
        // One 8×8 white bitmap is written out as each of the PNG files below.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.WHITE);
        for (String name : new String[]{"menubar_button_leftmenu", "menubar_button_leftarrow", "menubar_button_rightmenu", "qobuz_logo_small"}) {
            FileOutputStream out = new FileOutputStream(new File(resources, name + ".png"));
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        AppDataFixtures.texts(context, textsJson);
        // Settings come in key, value pairs; the i + 1 < length test drops a trailing key with no
        // value, so (a, 1, b) inserts only a = 1.
        for (int i = 0; i + 1 < config.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("config_key", config[i]);
            row.put("value", config[i + 1]);
            GOSQLiteProvider.getInstance(context).getDatabase().insert("AppConfiguration", null, row);
        }
        ((GoeventApplication) context.getApplicationContext()).flushManagers();
    }

    /** The next start of that service, passing over the other services started before it; null without one. */
    public static Intent startedService(Application app, Class<?> serviceClass) {
        Intent started;
        // Each getNextStartedService call removes an intent from the queue, so starts skipped here
        // are gone for later calls too.
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            // Intents without a component are skipped.
            if (started.getComponent() != null && serviceClass.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Runs a started IntentService's work on this thread, then delivers its answers. */
    public static void runService(Class<? extends IntentService> serviceClass, Intent intent) throws Exception {
        // Calls create() without a start, so the IntentService worker never runs the intent; the
        // reflective call below runs it on the test thread instead.
        IntentService service = Robolectric.buildService(serviceClass, intent).create().get();
        // onHandleIntent is protected in IntentService; invoke dispatches to the service's own
        // override.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Delivers what the work posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** A server on 127.0.0.1 answering path with the given status and body; call stop(0) after. */
    public static HttpServer serve(String path, final int status, final String body) throws IOException {
        // Port 0 lets the system pick a free port, which callers read with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, so a body containing é, which is 2 bytes, is
            // sized correctly.
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            // Closing the body stream ends the exchange.
            out.close();
        });
        server.start();
        return server;
    }

    /** The metrics messages queued so far (Segment "track" events keep their name in "event"). */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> queuedMetrics(Context context) throws Exception {
        // queue is a private field of GOMetricsManager, with no accessor.
        Field queue = GOMetricsManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // Copied into a new list, so the caller's snapshot does not change as more messages are
        // queued.
        return new ArrayList<>((List<JSONObject>) queue.get(GOMetricsManager.from(context)));
    }

    /** The properties of the last queued event of that name, null without one. */
    public static JSONObject lastEvent(Context context, String name) throws Exception {
        JSONObject found = null;
        // Goes through every message and overwrites found on each match, so the last match wins;
        // optJSONObject gives null when a message has no properties.
        for (JSONObject message : queuedMetrics(context)) {
            if (name.equals(message.optString("event"))) {
                found = message.optJSONObject("properties");
            }
        }
        return found;
    }

    /** The onboarding went on past the step under test: to the wristband step, which always shows. */
    public static boolean wentOn(OnboardingActivity onboarding) {
        // Runs pending fragment transactions before looking at the container.
        ShadowLooper.idleMainLooper();
        return onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container)
                instanceof WristbandOnboardingStepFragment;
    }
}
