// Replaces the festival's back end (not rebuilt; a local replacement): the ratings service of api3.
package com.allevan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * GET .../ratings/&lt;event&gt;/ answers the averages; POST .../add/ with the form field data =
 * {"&lt;plural type name&gt;": [{"object_id", "rating"}]} keeps each rating as the vote of the
 * caller (a new vote on the same object replaces the old one), then answers the averages:
 * {"&lt;plural type name&gt;": [{"object_id", "average", "count"}]}, the shape GORatingManager
 * reads. Every call carries Authorization "&lt;user id&gt;:&lt;unix time&gt;:&lt;hex HMAC-SHA256 of
 * "&lt;user id&gt;:&lt;unix time&gt;" keyed with the shared secret&gt;", as util.Signature makes it;
 * the user id is the voter.
 */
public class Ratings {

    static final String SECRET = "RATING_API_SECRET_PLACEHOLDER";

    /** type name, then object id, then voter, to the vote. */
    private final Map<String, Map<Integer, Map<String, Integer>>> votes = new TreeMap<>();

    synchronized void handle(BackendServer.Call call) throws IOException {
        boolean add = "POST".equals(call.method) && call.path.matches("/ratings/[^/]+/add/?");
        boolean fetch = "GET".equals(call.method) && call.path.matches("/ratings/[^/]+/?");
        if (!add && !fetch) {
            call.notFound();
            return;
        }
        String voter = authenticatedUser(call.header("Authorization"));
        if (voter == null) {
            call.text(401, "bad Authorization");
            return;
        }
        if (add) {
            String data = call.form().get("data");
            if (data == null) {
                call.text(400, "missing data");
                return;
            }
            JsonObject submitted = new JsonParser().parse(data).getAsJsonObject();
            for (Map.Entry<String, JsonElement> type : submitted.entrySet()) {
                Map<Integer, Map<String, Integer>> objects = votes.computeIfAbsent(type.getKey(), k -> new TreeMap<>());
                for (JsonElement element : type.getValue().getAsJsonArray()) {
                    JsonObject rating = element.getAsJsonObject();
                    objects.computeIfAbsent(rating.get("object_id").getAsInt(), k -> new TreeMap<>())
                            .put(voter, rating.get("rating").getAsInt());
                }
            }
        }
        call.json(averages());
    }

    /** The averages and counts of every rated object, by type name. */
    public synchronized JsonObject averages() {
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, Map<Integer, Map<String, Integer>>> type : votes.entrySet()) {
            JsonArray objects = new JsonArray();
            for (Map.Entry<Integer, Map<String, Integer>> object : type.getValue().entrySet()) {
                int sum = 0;
                for (int vote : object.getValue().values()) {
                    sum += vote;
                }
                JsonObject average = new JsonObject();
                average.addProperty("object_id", object.getKey());
                average.addProperty("average", (double) sum / object.getValue().size());
                average.addProperty("count", object.getValue().size());
                objects.add(average);
            }
            reply.add(type.getKey(), objects);
        }
        return reply;
    }

    /** The user id of a well-signed Authorization value, else null. */
    static String authenticatedUser(String authorization) {
        if (authorization == null) {
            return null;
        }
        int last = authorization.lastIndexOf(':');
        if (last < 0 || authorization.indexOf(':') == last) {
            return null;
        }
        String payload = authorization.substring(0, last);
        byte[] expected = hmacSha256(payload).getBytes(StandardCharsets.UTF_8);
        byte[] given = authorization.substring(last + 1).toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(expected, given) ? payload.substring(0, payload.lastIndexOf(':')) : null;
    }

    private static String hmacSha256(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
