// Replaces the Deezer, Spotify and Apple Music web APIs (not rebuilt; a local replacement): the
// calls the app makes to turn a listen link into tracks, answered from a catalogue of our own.
package com.allevan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catalogue is streaming/catalogue.json of the data folder: "artists" {id, name}, "albums"
 * {id, title, artist, tracks}, "tracks" {id, title, artist, album, duration in seconds} and
 * "playlists" {id, title, tracks}. One id names an object for the three services (Apple Music
 * playlists take it as "pl.&lt;id&gt;"). Every track's preview is &lt;base&gt;previews/&lt;id&gt;.wav,
 * the file streaming/preview.wav.
 * <ul>
 * <li>api.deezer.com (GODeezer.executeRequest): GET playlist/ID/tracks (nb_items: at most that many
 * tracks), playlist/ID, album/ID, artist/ID/top, as Deezer's objects; anything else answers
 * Deezer's error object {"error": {"type", "message", "code": 800}} with status 200.</li>
 * <li>api3 spotify/token (the app's back end, which holds the Spotify client secret): GET answers
 * an app token.</li>
 * <li>api.spotify.com (GOSpotify.computeUrl): with an app token given here, GET v1/tracks/ID,
 * v1/albums/ID, v1/artists/ID/top-tracks?country=, v1/playlists/ID, as Spotify's objects; an
 * unknown id answers 404 {"error": {"status", "message"}}. v1/me... needs a user's token, which
 * this server never gives: 401.</li>
 * <li>api.music.apple.com (AppleMusicService): with the app's developer token, GET
 * v1/catalog/SF/albums/ID, playlists/pl.ID, songs/ID as {"data": [resource]}; an unknown id answers
 * 404 {"errors": [...]}.</li>
 * </ul>
 */
public class Streaming {

    static final String APPLE_MUSIC_TOKEN = "YOUR_APPLE_MUSIC_DEVELOPER_TOKEN";

    private static final Pattern DEEZER_PATH = Pattern.compile("/(playlist|album|artist)/(\\d+)(/tracks|/top)?/?");
    private static final Pattern SPOTIFY_PATH = Pattern.compile("/v1/(tracks|albums|artists|playlists)/([A-Za-z0-9]+)(/top-tracks)?");
    private static final Pattern APPLE_PATH = Pattern.compile("/v1/catalog/([a-z]{2})/(albums|playlists|songs)/([^/]+)");
    private static final Pattern PREVIEW_PATH = Pattern.compile("/(\\d+)\\.wav");

    private final String base;
    private final File preview;
    /** "artists", "albums", "tracks", "playlists", then id, to the catalogue object. */
    private final Map<String, Map<String, JsonObject>> catalogue = new LinkedHashMap<>();
    private final Set<String> spotifyTokens = Collections.synchronizedSet(new HashSet<String>());

    Streaming(File dataDir, String base) throws IOException {
        this.base = base;
        File folder = new File(dataDir, "streaming");
        preview = new File(folder, "preview.wav");
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> kind : root.entrySet()) {
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            for (JsonElement object : kind.getValue().getAsJsonArray()) {
                byId.put(object.getAsJsonObject().get("id").getAsString(), object.getAsJsonObject());
            }
            catalogue.put(kind.getKey(), byId);
        }
    }

    private JsonObject find(String kind, String id) {
        return catalogue.get(kind).get(id);
    }

    private JsonObject artistOf(JsonObject object) {
        return find("artists", object.get("artist").getAsString());
    }

    private JsonArray tracksOf(JsonObject albumOrPlaylist) {
        JsonArray tracks = new JsonArray();
        for (JsonElement id : albumOrPlaylist.getAsJsonArray("tracks")) {
            tracks.add(find("tracks", id.getAsString()));
        }
        return tracks;
    }

    private String previewUrl(JsonObject track) {
        return base + "previews/" + track.get("id").getAsString() + ".wav";
    }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty((String) pairs[i], (Boolean) value);
            } else {
                object.addProperty((String) pairs[i], (String) value);
            }
        }
        return object;
    }

    private static JsonArray array(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }

    /** GET .../previews/ID.wav: the preview of a catalogue track. */
    void handlePreview(BackendServer.Call call) throws IOException {
        Matcher matcher = PREVIEW_PATH.matcher(call.path);
        if (!matcher.matches() || find("tracks", matcher.group(1)) == null) {
            call.notFound();
            return;
        }
        call.send(200, "audio/wav", Files.readAllBytes(preview.toPath()));
    }

    // Deezer

    void handleDeezer(BackendServer.Call call) throws IOException {
        Matcher matcher = DEEZER_PATH.matcher(call.path);
        String kind = matcher.matches() ? matcher.group(1) : "";
        String suffix = matcher.matches() && matcher.group(3) != null ? matcher.group(3) : "";
        JsonObject found = "GET".equals(call.method) && matcher.matches() ? find(kind + "s", matcher.group(2)) : null;
        if (found == null || !(suffix.isEmpty() ? !kind.equals("artist") : suffix.equals(kind.equals("artist") ? "/top" : "/tracks"))) {
            call.json(object("error", object("type", "DataException", "message", "no data", "code", 800)));
            return;
        }
        JsonArray tracks = new JsonArray();
        if (kind.equals("artist")) {
            for (JsonObject track : catalogue.get("tracks").values()) {
                if (track.get("artist").equals(found.get("id"))) {
                    JsonObject item = deezerTrack(track);
                    item.add("contributors", array(item.get("artist")));
                    tracks.add(item);
                }
            }
        } else {
            String limit = call.form().get("nb_items");
            for (JsonElement track : tracksOf(found)) {
                if (limit == null || tracks.size() < Integer.parseInt(limit)) {
                    tracks.add(deezerTrack(track.getAsJsonObject()));
                }
            }
        }
        JsonObject page = object("data", tracks, "total", tracks.size());
        String link = "https://www.deezer.com/" + kind + "/" + found.get("id").getAsString();
        if (!suffix.isEmpty()) {
            call.json(page);
        } else if (kind.equals("album")) {
            call.json(object("id", found.get("id"), "title", found.get("title").getAsString(), "link", link, "available", true,
                    "artist", deezerArtist(artistOf(found)), "nb_tracks", tracks.size(), "tracks", page, "type", "album"));
        } else {
            call.json(object("id", found.get("id"), "title", found.get("title").getAsString(), "link", link,
                    "nb_tracks", tracks.size(), "tracks", page, "type", "playlist"));
        }
    }

    private JsonObject deezerArtist(JsonObject artist) {
        return object("id", artist.get("id"), "name", artist.get("name").getAsString(),
                "link", "https://www.deezer.com/artist/" + artist.get("id").getAsString(), "type", "artist");
    }

    private JsonObject deezerTrack(JsonObject track) {
        JsonObject album = find("albums", track.get("album").getAsString());
        return object("id", track.get("id"), "title", track.get("title").getAsString(),
                "link", "https://www.deezer.com/track/" + track.get("id").getAsString(),
                "duration", track.get("duration"), "preview", previewUrl(track),
                "artist", deezerArtist(artistOf(track)),
                "album", object("id", album.get("id"), "title", album.get("title").getAsString(), "type", "album"),
                "type", "track");
    }

    // Spotify

    void handleSpotifyClientToken(BackendServer.Call call) throws IOException {
        if (!"GET".equals(call.method)) {
            call.notFound();
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens are kept until the server stops and are never checked against expires_in, unlike
        // Spotify, whose app access tokens stop working after the hour they announce.
        spotifyTokens.add(token);
        call.json(object("access_token", token, "token_type", "Bearer", "expires_in", 3600));
    }

    void handleSpotify(BackendServer.Call call) throws IOException {
        String authorization = call.header("Authorization");
        if (authorization == null || !spotifyTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            spotifyError(call, 401, "Invalid access token");
            return;
        }
        if (call.path.startsWith("/v1/me")) {
            spotifyError(call, 401, "This request requires user authentication");
            return;
        }
        Matcher matcher = SPOTIFY_PATH.matcher(call.path);
        if (!"GET".equals(call.method) || !matcher.matches() || matcher.group(1).equals("artists") == (matcher.group(3) == null)) {
            spotifyError(call, 404, "Service not found");
            return;
        }
        String kind = matcher.group(1);
        String market = call.form().get(kind.equals("artists") ? "country" : "market");
        if (kind.equals("artists") && market == null) {
            spotifyError(call, 400, "Missing country parameter");
            return;
        }
        if (market != null && !market.matches("from_token|[A-Z]{2}")) {
            spotifyError(call, 400, "Invalid market code");
            return;
        }
        JsonObject found = find(kind, matcher.group(2));
        if (found == null) {
            spotifyError(call, 404, "Non existing id: 'spotify:" + kind.replaceFirst("s$", "") + ":" + matcher.group(2) + "'");
            return;
        }
        JsonArray tracks = new JsonArray();
        switch (kind) {
            case "tracks":
                call.json(spotifyTrack(found, true));
                break;
            case "albums":
                for (JsonElement track : tracksOf(found)) {
                    tracks.add(spotifyTrack(track.getAsJsonObject(), false));
                }
                JsonObject album = spotifyAlbum(found);
                album.add("tracks", object("items", tracks, "total", tracks.size()));
                call.json(album);
                break;
            case "artists":
                for (JsonObject track : catalogue.get("tracks").values()) {
                    if (track.get("artist").equals(found.get("id"))) {
                        tracks.add(spotifyTrack(track, true));
                    }
                }
                call.json(object("tracks", tracks));
                break;
            default:
                for (JsonElement track : tracksOf(found)) {
                    tracks.add(object("track", spotifyTrack(track.getAsJsonObject(), true)));
                }
                call.json(object("id", found.get("id").getAsString(), "name", found.get("title").getAsString(),
                        "uri", "spotify:playlist:" + found.get("id").getAsString(),
                        "tracks", object("items", tracks, "total", tracks.size()), "type", "playlist"));
        }
    }

    private static void spotifyError(BackendServer.Call call, int status, String message) throws IOException {
        call.json(status, object("error", object("status", status, "message", message)));
    }

    private static JsonObject spotifyObject(String type, JsonObject object, String name) {
        String id = object.get("id").getAsString();
        return object("id", id, "name", name, "type", type, "uri", "spotify:" + type + ":" + id,
                "external_urls", object("spotify", "https://open.spotify.com/" + type + "/" + id));
    }

    private JsonObject spotifyAlbum(JsonObject album) {
        JsonObject artist = artistOf(album);
        JsonObject object = spotifyObject("album", album, album.get("title").getAsString());
        object.add("artists", array(spotifyObject("artist", artist, artist.get("name").getAsString())));
        object.add("images", new JsonArray());
        return object;
    }

    /** A track; a simplified one (in an album's tracks) has no album. */
    private JsonObject spotifyTrack(JsonObject track, boolean withAlbum) {
        JsonObject artist = artistOf(track);
        JsonObject object = spotifyObject("track", track, track.get("title").getAsString());
        object.add("artists", array(spotifyObject("artist", artist, artist.get("name").getAsString())));
        object.addProperty("duration_ms", track.get("duration").getAsLong() * 1000);
        object.addProperty("preview_url", previewUrl(track));
        if (withAlbum) {
            object.add("album", spotifyAlbum(find("albums", track.get("album").getAsString())));
        }
        return object;
    }

    // Apple Music

    void handleAppleMusic(BackendServer.Call call) throws IOException {
        // The header is compared as plain text with one fixed string, unlike Apple Music, which
        // checks that the developer token is a validly signed JSON Web Token that has not expired.
        if (!("Bearer " + APPLE_MUSIC_TOKEN).equals(call.header("Authorization"))) {
            call.send(401, "application/json", new byte[0]);
            return;
        }
        Matcher matcher = APPLE_PATH.matcher(call.path);
        String id = matcher.matches() ? matcher.group(3) : "";
        JsonObject found = null;
        if ("GET".equals(call.method) && matcher.matches()) {
            String kind = matcher.group(2);
            if (kind.equals("playlists")) {
                found = id.startsWith("pl.") ? find("playlists", id.substring(3)) : null;
            } else {
                found = find(kind.equals("songs") ? "tracks" : "albums", id);
            }
        }
        if (found == null) {
            call.json(404, object("errors", array(object("id", UUID.randomUUID().toString(), "title", "Resource Not Found",
                    "detail", "Resource with requested id was not found", "status", "404", "code", "40400"))));
            return;
        }
        String storefront = matcher.group(1);
        JsonObject resource;
        if (matcher.group(2).equals("songs")) {
            resource = appleSong(storefront, found);
        } else {
            JsonArray songs = new JsonArray();
            for (JsonElement track : tracksOf(found)) {
                songs.add(appleSong(storefront, track.getAsJsonObject()));
            }
            String path = "/v1/catalog/" + storefront + "/" + matcher.group(2) + "/" + id;
            JsonObject attributes = object("name", found.get("title").getAsString(), "trackCount", songs.size(),
                    "url", "https://music.apple.com/" + storefront + "/" + matcher.group(2).replaceFirst("s$", "") + "/" + id);
            if (found.has("artist")) {
                attributes.addProperty("artistName", artistOf(found).get("name").getAsString());
            }
            resource = object("id", id, "type", matcher.group(2), "href", path, "attributes", attributes,
                    "relationships", object("tracks", object("href", path + "/tracks", "data", songs)));
        }
        call.json(object("data", array(resource)));
    }

    private JsonObject appleSong(String storefront, JsonObject track) {
        String id = track.get("id").getAsString();
        JsonObject album = find("albums", track.get("album").getAsString());
        return object("id", id, "type", "songs", "href", "/v1/catalog/" + storefront + "/songs/" + id,
                "attributes", object("name", track.get("title").getAsString(),
                        "artistName", artistOf(track).get("name").getAsString(),
                        "albumName", album.get("title").getAsString(),
                        "durationInMillis", track.get("duration").getAsLong() * 1000,
                        "url", "https://music.apple.com/" + storefront + "/album/" + album.get("id").getAsString() + "?i=" + id,
                        "previews", array(object("url", previewUrl(track)))));
    }
}
