/*
 * Collects app metrics as Segment messages and posts them in batches. Each send or set method
 * builds a message body and hands it to enqueue, which, under the instance lock, stamps the shared
 * fields (type, id, UTC timestamp, anonymous and user ids, app context, session id) and appends it
 * to the queue. Reaching FLUSH_AT messages, or a call to dispatchMetrics, moves a snapshot of the
 * queue into one asynchronous OkHttp post; a failed post puts it back at the front. The queue,
 * traits, timings, flags and ids are shared state, read and written only while holding this
 * instance's monitor. The single instance comes from from(), and flush only rereads the write key.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Metrics of the app, sent to Segment (its HTTP batch API) once a write key is configured
 * (setting "segment_write_key"). Views, events and user traits are queued as Segment messages
 * (screen, track, identify) and posted in batches of FLUSH_AT, or on dispatchMetrics(). Nothing is
 * recorded while the user has turned metrics off.
 */
public class GOMetricsManager implements GOManager {

    private static final String TAG = "GOMetricsManager";

    private static final String SEGMENT_BATCH_URL = "https://api.segment.io/v1/batch";
    private static final String SEGMENT_WRITE_KEY_CONFIG = "segment_write_key";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The message that brings the queue to this size triggers a dispatch from enqueue, so with 19
     * queued the 20th send posts all 20.
     */
    private static final int FLUSH_AT = 20;

    private static GOMetricsManager instance = null;

    private final Context context;
    private final SharedPreferences preferences;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Messages waiting to be posted, oldest first; guarded by this.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * Every trait ever set accumulates here, so each identify message carries the whole set, not
     * just the changed trait.
     */
    private final JSONObject traits = new JSONObject();
    /**
     * Start times in ms, keyed by timingKey(category, variable, label).
     */
    private final HashMap<String, Long> timings = new HashMap<>();

    private boolean enabled;
    private String writeKey;
    private String userId;
    private String sessionId;

    private GOMetricsManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, this.context);
        // Metrics are on until the user has stored a choice.
        this.enabled = preferences.getBoolean(GOUtils.getMetricsKey(), true);
        this.userId = preferences.getString(GOUtils.getMetricsFacebookIdKey(), null);
        // A new session id for each instance; restartSession replaces it later.
        this.sessionId = UUID.randomUUID().toString();
        // Must come after context is set, as it reads the config through it.
        setupSegmentIO();
    }

    public static GOMetricsManager from(Context context) {
        if (instance == null) {
            instance = new GOMetricsManager(context);
        }
        return instance;
    }

    /*
     * Configuration
     */

    /** (Re)reads the Segment write key from the settings. */
    public synchronized void setupSegmentIO() {
        // Without a key, messages still queue but dispatchMetrics posts nothing.
        writeKey = GOConfigManager.from(context).getString(SEGMENT_WRITE_KEY_CONFIG);
    }

    public synchronized boolean isMetricsEnabled() {
        return enabled;
    }

    /** Turns metrics on or off (null counts as on) and keeps the choice. */
    public synchronized void setActive(Boolean active) {
        enabled = active == null || active;
        preferences.edit().putBoolean(GOUtils.getMetricsKey(), enabled).apply();
        if (!enabled) {
            // Drops what was queued while on, so turning metrics back on never posts older
            // messages.
            queue.clear();
        }
    }

    /** Starts a new session: the next messages carry a new session id. */
    public synchronized void restartSession() {
        // Already queued messages keep the old id, since enqueue writes the session id into each
        // message's properties as it is built.
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Records the crashes of the current thread as an "exception" event and sends the queue,
     * before handing them to the handler that was there.
     */
    public void setDefaultUncaughtExceptionHandlerToCurrentThread() {
        final Thread thread = Thread.currentThread();
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The class name goes in as the action and the message as the label.
                sendEvent("exception", e.getClass().getName(), e.getMessage(), null);
                dispatchMetrics();
                // With no earlier handler, the crash goes no further than these metrics.
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /*
     * Messages
     */

    public void sendView(String name) {
        JSONObject message = new JSONObject();
        put(message, "name", name);
        // An empty properties object still gets the session id in enqueue.
        enqueue("screen", message, new JSONObject());
    }

    public void sendEvent(String category, String action, String label, Long value) {
        JSONObject properties = new JSONObject();
        put(properties, "action", action);
        put(properties, "label", label);
        // A null value makes org.json remove the key, so an event without a value has no "value"
        // property.
        put(properties, "value", value);
        JSONObject message = new JSONObject();
        put(message, "event", category);
        enqueue("track", message, properties);
    }

    /** Sends the event to Quantcast only (through Segment), for the Live Nation partner. */
    public void sendQuantcastEvent(String category, String action, String label, Long value) {
        if (!PartnerManager.Companion.getInstance().isLnePartner()) {
            return;
        }
        JSONObject properties = new JSONObject();
        put(properties, "action", action);
        put(properties, "label", label);
        put(properties, "value", value);
        JSONObject integrations = new JSONObject();
        // Segment's integrations map: all destinations off, then only this one on.
        put(integrations, "All", false);
        put(integrations, "Quantcast", true);
        JSONObject message = new JSONObject();
        put(message, "event", category);
        put(message, "integrations", integrations);
        enqueue("track", message, properties);
    }

    public void sendSocial(String network, String action, String target) {
        JSONObject properties = new JSONObject();
        put(properties, "network", network);
        put(properties, "action", action);
        put(properties, "target", target);
        JSONObject message = new JSONObject();
        put(message, "event", "social");
        enqueue("track", message, properties);
    }

    public void sendUserEvent(String name, Bundle parameters) {
        JSONObject properties = new JSONObject();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                // JSONObject.wrap turns Bundle values such as arrays and collections into JSON; a
                // value it cannot wrap comes back null and the key is left out.
                put(properties, key, JSONObject.wrap(parameters.get(key)));
            }
        }
        JSONObject message = new JSONObject();
        put(message, "event", name);
        enqueue("track", message, properties);
    }

    /** Starts timing something, until the matching stopTiming. */
    public synchronized void startTiming(String category, String variable, String label) {
        timings.put(timingKey(category, variable, label), System.currentTimeMillis());
    }

    /** Sends the time since the matching startTiming as a "timing" event (duration in ms). */
    public void stopTiming(String category, String variable, String label) {
        Long start;
        synchronized (this) {
            // Removing the start means a second stopTiming, or one without a start, sends nothing.
            start = timings.remove(timingKey(category, variable, label));
        }
        if (start == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        put(properties, "category", category);
        put(properties, "variable", variable);
        put(properties, "label", label);
        // Duration in ms from the stored start to now.
        put(properties, "duration", System.currentTimeMillis() - start);
        JSONObject message = new JSONObject();
        put(message, "event", "timing");
        enqueue("track", message, properties);
    }

    private static String timingKey(String category, String variable, String label) {
        // Null parts are written as "null", so ("a", "b", null) gives "a/b/null".
        return category + "/" + variable + "/" + label;
    }

    /** The user is known by this id from now on. */
    public synchronized void setIdentity(String identity) {
        userId = identity;
        // The id and when it was set are kept, and the constructor restores the id on the next
        // launch.
        preferences.edit()
                .putString(GOUtils.getMetricsFacebookIdKey(), identity)
                .putLong(GOUtils.getMetricsFacebookIdentityTimeKey(), System.currentTimeMillis())
                .apply();
        identify();
    }

    public void setUserProperty(String name, String value) {
        synchronized (this) {
            // A null value removes the trait, as org.json drops keys put with null.
            put(traits, name, value);
        }
        identify();
    }

    public void setUserProperties(Bundle properties) {
        synchronized (this) {
            for (String key : properties.keySet()) {
                put(traits, key, JSONObject.wrap(properties.get(key)));
            }
        }
        identify();
    }

    /**
     * Stores a long list as several traits of at most chunkSize comma-separated values, named by
     * keyFormat and the chunk number (from 1), with the list size under countKey.
     */
    public void setUserPropertiesFromBigArray(List<String> values, int chunkSize, String keyFormat, String countKey) {
        synchronized (this) {
            // Five values with chunkSize 2 and keyFormat "genre_%d" give genre_1 = "v0,v1",
            // genre_2 = "v2,v3", genre_3 = "v4" and countKey = 5.
            for (int start = 0, chunk = 1; start < values.size(); start += chunkSize, chunk++) {
                List<String> part = values.subList(start, Math.min(values.size(), start + chunkSize));
                put(traits, String.format(Locale.US, keyFormat, chunk), TextUtils.join(",", part));
            }
            put(traits, countKey, values.size());
        }
        identify();
    }

    private void identify() {
        JSONObject message = new JSONObject();
        synchronized (this) {
            try {
                // A copy through its text form, so later changes to the traits do not alter this
                // queued message.
                put(message, "traits", new JSONObject(traits.toString()));
            } catch (JSONException e) {
                Log.e(TAG, "Cannot copy the traits", e);
            }
        }
        // Identify messages carry no properties, so they have no session id.
        enqueue("identify", message, null);
    }

    private void enqueue(String type, JSONObject message, JSONObject properties) {
        boolean full;
        synchronized (this) {
            // Checked under the lock so a message cannot slip in after setActive(false) clears the
            // queue.
            if (!enabled) {
                return;
            }
            // A new formatter per call, as SimpleDateFormat is not thread-safe; the time is
            // written in UTC with a literal Z.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));

            JSONObject appContext = new JSONObject();
            JSONObject app = new JSONObject();
            put(app, "version", GOAppInfo.INSTANCE.getProjectVersionName(context));
            put(appContext, "app", app);
            put(appContext, "locale", Locale.getDefault().toString());

            put(message, "type", type);
            put(message, "messageId", UUID.randomUUID().toString());
            put(message, "timestamp", iso.format(new Date()));
            // Read at each enqueue, so a changed anonymous id applies to the next messages.
            put(message, "anonymousId", preferences.getString(GOUtils.getGcUserIdKey(), ""));
            put(message, "userId", userId);
            put(message, "context", appContext);
            if (properties != null) {
                // This writes into the caller's properties object.
                put(properties, "session_id", sessionId);
                put(message, "properties", properties);
            }
            queue.add(message);
            // Decided inside the lock, while the dispatch runs after it is released.
            full = queue.size() >= FLUSH_AT;
        }
        if (full) {
            dispatchMetrics();
        }
    }

    /**
     * Posts the queued messages as one Segment batch. They are queued again if the post fails.
     */
    public void dispatchMetrics() {
        final List<JSONObject> batch;
        final String key;
        synchronized (this) {
            // Leaves the queue intact when there is no key, so the messages are posted once a key
            // is read.
            if (!enabled || TextUtils.isEmpty(writeKey) || queue.isEmpty()) {
                return;
            }
            // The snapshot and clear happen together under the lock, so messages queued during the
            // post go into the next batch.
            batch = new ArrayList<>(queue);
            queue.clear();
            // The key is copied so a concurrent setupSegmentIO cannot change it during the post.
            key = writeKey;
        }

        JSONObject body = new JSONObject();
        put(body, "batch", new JSONArray(batch));
        Request request = new Request.Builder()
                .url(SEGMENT_BATCH_URL)
                .header("Authorization", Credentials.basic(key, ""))
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Asynchronous: the method returns before the post completes, and the callbacks run on
        // OkHttp's threads.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requeue(batch);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    requeue(batch);
                }
                response.close();
            }
        });
    }

    private synchronized void requeue(List<JSONObject> batch) {
        // Put at index 0 so the failed batch stays ahead of messages queued since, keeping send
        // order.
        queue.addAll(0, batch);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            // org.json rejects values such as NaN or infinite numbers; those keys are logged and
            // left out instead of failing the message.
            object.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "Cannot set " + key, e);
        }
    }

    /*
     * Helpers
     */

    /** A URL as a metrics path element: without its scheme, URL-encoded. */
    public static String encodeUrlTheMetricsWay(String url) {
        String path = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
        try {
            return URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so in practice the encoded path is returned.
            return path;
        }
    }

    /** The social network name of a link type ("facebook", "youtube"...), "web" for others. */
    public static String getNetworkByLinkType(GOLinkRecognizer.LinkType type) {
        if (type == null || type == GOLinkRecognizer.LinkType.UNKNOWN
                || type == GOLinkRecognizer.LinkType.WEBSITE || type == GOLinkRecognizer.LinkType.OTHER_WEBSITE) {
            return "web";
        }
        // Other types give their lower-cased enum name.
        return type.name().toLowerCase(Locale.US);
    }

    /** A user trait value as sent: trimmed and lower case, "none" when empty. */
    public static String processUserMetricsValue(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "none";
        }
        // "  Rock " gives "rock".
        return value.trim().toLowerCase(Locale.US);
    }

    /** The share type of a share action: "share_track" gives "track", "tweet" stays "tweet". */
    public static String userMetricsShareTypeForAction(String action) {
        if (action == null) {
            return "none";
        }
        // "share_" matches only at the start, so "reshare_x" is kept as it is.
        return action.startsWith("share_") ? action.substring("share_".length()) : action;
    }

    /** View metric of a link opened from a text. */
    public static void sendMetricsForUrlClicked(Context context, String url) {
        // The view name is "/external/" followed by the encoded link.
        from(context).sendView(String.format(Locale.US, "/external/%s", encodeUrlTheMetricsWay(url)));
    }

    /*
     * GOManager
     */

    @Override
    public void flush(Context context) {
        // Only the write key is read again; the queue, traits, timings and session stay as they
        // are.
        setupSegmentIO();
    }
}
