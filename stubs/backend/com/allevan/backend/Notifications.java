// Replaces the festival's back end (not rebuilt; a local replacement): the push registrations
// (api2) and the alerts (cdn-api1, api1 in preprod).
package com.allevan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Push: POST .../alerts/android/register.php keeps the posted form (token, language, lang_code,
 * device_id, app_version, target, platform: GOMessagingRegistrationService) under its token,
 * answering the kept registration; unregister.php drops it.
 * <p>
 * Alerts: the file alerts.json of the data folder, an array of alert objects, each with its "id"
 * and the language index "lang" (the lang-N of the URL), oldest first, with the fields of
 * GCAdvancedNotification ("title", "message", "link").
 * .../list/lang-N/&lt;key&gt;/ answers the alerts of language N newest first,
 * .../alert-ID/lang-N/&lt;key&gt;/ a one-element array with that alert; both as JSON arrays, the
 * shape GCNotificationBuilder reads. The key must be the app's notification API key.
 */
public class Notifications {

    static final String API_KEY = "YOUR_NOTIFICATION_API_KEY";
    static final String TOKEN = "token";

    private static final Pattern LIST_PATH = Pattern.compile(".*/alerts/[^/]+/list/lang-(\\d+)/([^/]+)/?");
    private static final Pattern ITEM_PATH = Pattern.compile(".*/alerts/[^/]+/alert-([^/]+)/lang-(\\d+)/([^/]+)/?");

    private final File alertsFile;
    private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();

    Notifications(File dataDir) {
        alertsFile = new File(dataDir, "alerts.json");
    }

    /** The kept registrations: each posted form by its token. */
    public synchronized Map<String, Map<String, String>> getRegistrations() {
        return new LinkedHashMap<>(registrations);
    }

    synchronized void handlePush(BackendServer.Call call) throws IOException {
        boolean register = call.path.endsWith("/alerts/android/register.php");
        boolean unregister = call.path.endsWith("/alerts/android/unregister.php");
        if (!"POST".equals(call.method) || !(register || unregister)) {
            call.notFound();
            return;
        }
        Map<String, String> form = call.form();
        String id = form.get(TOKEN);
        if (id == null || id.isEmpty()) {
            call.text(400, "missing " + TOKEN);
            return;
        }
        JsonObject reply = new JsonObject();
        if (register) {
            registrations.put(id, form);
            for (Map.Entry<String, String> field : form.entrySet()) {
                reply.addProperty(field.getKey(), field.getValue());
            }
            reply.addProperty("registered", true);
        } else {
            reply.addProperty(TOKEN, id);
            reply.addProperty("registered", false);
            reply.addProperty("was_registered", registrations.remove(id) != null);
        }
        call.json(reply);
    }

    void handleAlerts(BackendServer.Call call) throws IOException {
        Matcher list = LIST_PATH.matcher(call.path);
        Matcher item = ITEM_PATH.matcher(call.path);
        if (!"GET".equals(call.method) || !(list.matches() || item.matches())) {
            call.notFound();
            return;
        }
        String key = list.matches() ? list.group(2) : item.group(3);
        if (!API_KEY.equals(key)) {
            call.text(403, "bad API key");
            return;
        }
        int lang = Integer.parseInt(list.matches() ? list.group(1) : item.group(2));
        String id = list.matches() ? null : item.group(1);
        JsonArray reply = new JsonArray();
        JsonArray alerts = readAlerts();
        for (int i = alerts.size() - 1; i >= 0; i--) {
            JsonObject alert = alerts.get(i).getAsJsonObject();
            if (alert.get("lang").getAsInt() == lang && (id == null || id.equals(alert.get("id").getAsString()))) {
                reply.add(alert);
            }
        }
        if (id != null && reply.size() == 0) {
            call.notFound();
            return;
        }
        call.json(reply);
    }

    private JsonArray readAlerts() throws IOException {
        if (!alertsFile.isFile()) {
            return new JsonArray();
        }
        JsonElement json = new JsonParser().parse(new String(Files.readAllBytes(alertsFile.toPath()), StandardCharsets.UTF_8));
        return json.getAsJsonArray();
    }
}
