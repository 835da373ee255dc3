// Replaces the festival's back end (not rebuilt; a local replacement): the user accounts of api3
// (login, favourites, friends finder) and the user-state host.
package com.allevan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Users, known by the project id (upid) the login gives them and by their Facebook id.
 * <ul>
 * <li>POST .../account/&lt;event&gt;/user/ with auth_type=facebook-mobile, auth_token=&lt;user
 * JSON of GOAccountManager: {"facebook_id", "facebook_token"}&gt; and gc_user_id: creates or
 * updates the user, answers {"upid", "share_favorites"} (null until the user set it, then "1" or
 * "0"). The real back end asks Facebook for the user's name, picture and friends; here they come
 * from facebook.json of the data folder, {"&lt;Facebook id&gt;": {"name", "picture", "friends":
 * ["&lt;Facebook id&gt;", ...]}}, when it names the user; the picture, a file of images/, is
 * answered as its URL on this server.</li>
 * <li>.../user-U/favorites/list/: {"favorites": [{"object_id", "object_type"}], "share_favorites"};
 * .../update/ (POST) replaces the list with the form field favorites (a JSON array of the same
 * objects) and sets share_favorites when given, then answers like list;
 * .../friends/: {"friends": [{"upid", "name", "picture", "favorites"}], "share_favorites"}, the
 * friends that share their favourites (FriendList, read by GOFavoriteManager).</li>
 * <li>.../friendfinder/&lt;event&gt;/user/U/location/: POST latitude, longitude keeps the user's
 * position, DELETE drops it; .../friends/: {"&lt;upid&gt;": {"latitude", "longitude", "name",
 * "picture", "last_location_update" (UTC yyyy-MM-dd'T'HH:mm:ss)}} for the friends with a
 * position (read by FriendsFinderManager.onFriendListRecieved).</li>
 * <li>user-state host, /&lt;app&gt;/states/&lt;user&gt;: PUT or POST a JSON object merges its
 * fields into the kept state and answers it; GET answers it.</li>
 * </ul>
 * U is the upid or the Facebook id. Two users are friends when either lists the other's Facebook
 * id in its "friends". When a call carries auth_token, its facebook_id must be the user's.
 */
public class Accounts {

    private static final Pattern LOGIN_PATH = Pattern.compile("/account/[^/]+/user/?");
    private static final Pattern FAVORITES_PATH = Pattern.compile("/account/[^/]+/user-([^/]+)/favorites/(list|update|friends)/?");
    private static final Pattern FRIEND_FINDER_PATH = Pattern.compile("/friendfinder/[^/]+/user/([^/]+)/(friends|location)/?");
    private static final Pattern USER_STATE_PATH = Pattern.compile("/([^/]+)/states/([^/]+)/?");

    static class User {
        final int upid;
        final String facebookId;
        String name = "";
        String picture = "";
        Set<String> friends = new LinkedHashSet<>();
        String shareFavorites;
        JsonArray favorites = new JsonArray();
        Double latitude;
        Double longitude;
        Date lastLocationUpdate;

        User(int upid, String facebookId) {
            this.upid = upid;
            this.facebookId = facebookId;
        }
    }

    private final File facebookFile;
    private final String picturesUrl;
    private final List<User> users = new ArrayList<>();
    private final Map<String, JsonObject> userStates = new LinkedHashMap<>();

    Accounts(File dataDir, String baseUrl) {
        facebookFile = new File(dataDir, "facebook.json");
        picturesUrl = baseUrl + "images.eventapps.example/mobile/";
    }

    synchronized void handle(BackendServer.Call call) throws IOException {
        Matcher matcher;
        if (LOGIN_PATH.matcher(call.path).matches() && "POST".equals(call.method)) {
            login(call);
        } else if ((matcher = FAVORITES_PATH.matcher(call.path)).matches()) {
            User user = authorizedUser(call, matcher.group(1));
            if (user == null) {
                return;
            }
            switch (matcher.group(2)) {
                case "update":
                    if (!"POST".equals(call.method)) {
                        call.notFound();
                        return;
                    }
                    Map<String, String> form = call.form();
                    if (form.containsKey("favorites")) {
                        user.favorites = new JsonParser().parse(form.get("favorites")).getAsJsonArray();
                    }
                    if (form.containsKey("share_favorites")) {
                        user.shareFavorites = form.get("share_favorites");
                    }
                    // fall through: the update answers the list
                case "list":
                    JsonObject list = new JsonObject();
                    list.add("favorites", user.favorites);
                    list.add("share_favorites", shareFavorites(user));
                    call.json(list);
                    break;
                default:
                    JsonArray friends = new JsonArray();
                    for (User friend : friendsOf(user)) {
                        if (friend.shareFavorites == null || "1".equals(friend.shareFavorites)) {
                            JsonObject json = new JsonObject();
                            json.addProperty("upid", String.valueOf(friend.upid));
                            json.addProperty("name", friend.name);
                            json.addProperty("picture", friend.picture);
                            json.add("favorites", friend.favorites);
                            friends.add(json);
                        }
                    }
                    JsonObject reply = new JsonObject();
                    reply.add("friends", friends);
                    reply.add("share_favorites", shareFavorites(user));
                    call.json(reply);
            }
        } else if ((matcher = FRIEND_FINDER_PATH.matcher(call.path)).matches()) {
            User user = authorizedUser(call, matcher.group(1));
            if (user == null) {
                return;
            }
            if ("friends".equals(matcher.group(2))) {
                JsonObject reply = new JsonObject();
                for (User friend : friendsOf(user)) {
                    if (friend.lastLocationUpdate != null) {
                        JsonObject json = new JsonObject();
                        json.addProperty("latitude", friend.latitude);
                        json.addProperty("longitude", friend.longitude);
                        json.addProperty("name", friend.name);
                        json.addProperty("picture", friend.picture);
                        json.addProperty("last_location_update", utc(friend.lastLocationUpdate));
                        reply.add(String.valueOf(friend.upid), json);
                    }
                }
                call.json(reply);
            } else if ("POST".equals(call.method)) {
                Map<String, String> form = call.form();
                if (!form.containsKey("latitude") || !form.containsKey("longitude")) {
                    call.text(400, "missing latitude or longitude");
                    return;
                }
                user.latitude = Double.parseDouble(form.get("latitude"));
                user.longitude = Double.parseDouble(form.get("longitude"));
                user.lastLocationUpdate = new Date();
                JsonObject reply = new JsonObject();
                reply.addProperty("latitude", user.latitude);
                reply.addProperty("longitude", user.longitude);
                reply.addProperty("last_location_update", utc(user.lastLocationUpdate));
                call.json(reply);
            } else if ("DELETE".equals(call.method)) {
                user.latitude = null;
                user.longitude = null;
                user.lastLocationUpdate = null;
                call.json(new JsonObject());
            } else {
                call.notFound();
            }
        } else {
            call.notFound();
        }
    }

    synchronized void handleUserState(BackendServer.Call call) throws IOException {
        Matcher matcher = USER_STATE_PATH.matcher(call.path);
        if (!matcher.matches()) {
            call.notFound();
            return;
        }
        String key = matcher.group(1) + "/" + matcher.group(2);
        JsonObject state = userStates.get(key);
        if ("GET".equals(call.method)) {
            if (state == null) {
                call.notFound();
            } else {
                call.json(state);
            }
        } else if ("PUT".equals(call.method) || "POST".equals(call.method) || "PATCH".equals(call.method)) {
            if (state == null) {
                state = new JsonObject();
                userStates.put(key, state);
            }
            for (Map.Entry<String, JsonElement> field : new JsonParser().parse(call.bodyText()).getAsJsonObject().entrySet()) {
                state.add(field.getKey(), field.getValue());
            }
            call.json(state);
        } else {
            call.notFound();
        }
    }

    /** The kept state of a user of the user-state host, or null. */
    public synchronized JsonObject getUserState(String app, String user) {
        return userStates.get(app + "/" + user);
    }

    private void login(BackendServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        JsonObject userJson = userJson(form.get("auth_token"));
        if (!"facebook-mobile".equals(form.get("auth_type")) || userJson == null) {
            call.text(400, "expected auth_type=facebook-mobile and auth_token={\"facebook_id\": ...}");
            return;
        }
        String facebookId = userJson.get("facebook_id").getAsString();
        User user = find(facebookId);
        if (user == null) {
            user = new User(users.size() + 1, facebookId);
            users.add(user);
        }
        JsonObject profile = facebookProfile(facebookId);
        if (profile != null) {
            user.name = profile.has("name") ? profile.get("name").getAsString() : "";
            user.picture = profile.has("picture") ? picturesUrl + profile.get("picture").getAsString() : "";
            user.friends = new LinkedHashSet<>();
            if (profile.has("friends")) {
                for (JsonElement friend : profile.get("friends").getAsJsonArray()) {
                    user.friends.add(friend.getAsString());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("upid", user.upid);
        reply.add("share_favorites", shareFavorites(user));
        call.json(reply);
    }

    /**
     * The user named in the path, once the call's auth_token (when given) is checked; null after
     * answering 404 or 403.
     */
    private User authorizedUser(BackendServer.Call call, String key) throws IOException {
        User user = find(key);
        if (user == null) {
            call.notFound();
            return null;
        }
        String token = call.form().get("auth_token");
        if (token != null) {
            JsonObject userJson = userJson(token);
            if (userJson == null || !user.facebookId.equals(userJson.get("facebook_id").getAsString())) {
                call.text(403, "auth_token is not this user's");
                return null;
            }
        }
        return user;
    }

    private static JsonObject userJson(String token) {
        if (token == null) {
            return null;
        }
        try {
            JsonElement json = new JsonParser().parse(token);
            return json.isJsonObject() && json.getAsJsonObject().has("facebook_id") ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject facebookProfile(String facebookId) throws IOException {
        if (!facebookFile.isFile()) {
            return null;
        }
        JsonObject profiles = new JsonParser().parse(new String(Files.readAllBytes(facebookFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        return profiles.has(facebookId) ? profiles.get(facebookId).getAsJsonObject() : null;
    }

    private User find(String key) {
        for (User user : users) {
            if (String.valueOf(user.upid).equals(key) || user.facebookId.equals(key)) {
                return user;
            }
        }
        return null;
    }

    private List<User> friendsOf(User user) {
        List<User> friends = new ArrayList<>();
        for (User other : users) {
            if (other != user && (user.friends.contains(other.facebookId) || other.friends.contains(user.facebookId))) {
                friends.add(other);
            }
        }
        return friends;
    }

    private static JsonElement shareFavorites(User user) {
        return user.shareFavorites == null ? JsonNull.INSTANCE : new JsonPrimitive(user.shareFavorites);
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
