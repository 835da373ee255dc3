// Replaces the festival's back end (the hosts named by GOWebServiceUtils). It is not a rebuild of
// that server: it is a local replacement, started on this machine for runs and tests.
package com.allevan.backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local back end. The app reaches it with the system property
 * goevent.server=&lt;base URL&gt;, which turns each https://&lt;host&gt;/ of GOWebServiceUtils into
 * &lt;base URL&gt;&lt;host&gt;/: the first path segment tells the hosts apart ("preprod-" hosts
 * answer as their production twins).
 * <ul>
 * <li>storage, images: OtaStorage (version, schedule.zip, data-vN.zip, map-N.zip, pictures);</li>
 * <li>api2 (push registrations), api1 and cdn-api1 (alerts): Notifications;</li>
 * <li>api3 ratings/: Ratings; api3 account/ and friendfinder/, user-state: Accounts; api3
 * spotify/token: Streaming.</li>
 * <li>api.deezer.com, api.spotify.com, api.music.apple.com (the streaming
 * services, routed by GODeezer, GOSpotify, SpotifyTopTask and AppleMusicUtils through
 * GOWebServiceUtils.local) and the previews they name: Streaming.</li>
 * </ul>
 */
public class BackendServer {

    private final HttpServer server;
    private final OtaStorage storage;
    private final Notifications notifications;
    private final Ratings ratings = new Ratings();
    private final Accounts accounts;
    private final Streaming streaming;

    private BackendServer(File dataDir, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        storage = new OtaStorage(dataDir);
        notifications = new Notifications(dataDir);
        accounts = new Accounts(dataDir, getBaseUrl());
        streaming = new Streaming(dataDir, getBaseUrl());
        server.createContext("/", exchange -> {
            try {
                route(new Call(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                new Call(exchange).text(500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts a server on the given port (0: any free port) serving the data folder. */
    public static BackendServer open(File dataDir, int port) throws IOException {
        return new BackendServer(dataDir, port);
    }

    /** Starts a server on a free port and returns its base URL, the value of goevent.server. */
    public static String start(File dataDir) throws IOException {
        return open(dataDir, 0).getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public Accounts getAccounts() {
        return accounts;
    }

    /** Usage: BackendServer &lt;data folder&gt; [port, default 8080]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: BackendServer <data folder> [port]");
            System.exit(2);
        }
        BackendServer server = open(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Back end serving " + args[0] + " at " + server.getBaseUrl());
        System.out.println("Start the app with -Dgoevent.server=" + server.getBaseUrl());
    }

    private void route(Call call) throws Exception {
        String role = call.host.startsWith("preprod-") ? call.host.substring("preprod-".length()) : call.host;
        role = role.contains(".") ? role.substring(0, role.indexOf('.')) : role;
        switch (call.host) {
            case "api.deezer.com":
                streaming.handleDeezer(call);
                return;
            case "api.spotify.com":
                streaming.handleSpotify(call);
                return;
            case "api.music.apple.com":
                streaming.handleAppleMusic(call);
                return;
            case "previews":
                streaming.handlePreview(call);
                return;
        }
        switch (role) {
            case "storage":
                storage.handle(call);
                break;
            case "images":
                storage.handleImage(call);
                break;
            case "api2":
                notifications.handlePush(call);
                break;
            case "api1":
            case "cdn-api1":
                notifications.handleAlerts(call);
                break;
            case "api3":
                if (call.path.startsWith("/ratings/")) {
                    ratings.handle(call);
                } else if (call.path.equals("/spotify/token")) {
                    streaming.handleSpotifyClientToken(call);
                } else {
                    accounts.handle(call);
                }
                break;
            case "user-state":
                accounts.handleUserState(call);
                break;
            default:
                call.notFound();
        }
    }

    /** One request: its host (first path segment), the rest of its path, its body and form. */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final String host;
        final String path;
        private byte[] body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String full = exchange.getRequestURI().getPath();
            int slash = full.indexOf('/', 1);
            this.host = slash < 0 ? full.substring(1) : full.substring(1, slash);
            this.path = slash < 0 ? "/" : full.substring(slash);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        byte[] body() throws IOException {
            if (body == null) {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                body = out.toByteArray();
            }
            return body;
        }

        String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** Fields of an application/x-www-form-urlencoded body, plus those of the query string. */
        Map<String, String> form() throws IOException {
            Map<String, String> fields = new LinkedHashMap<>();
            decode(exchange.getRequestURI().getRawQuery(), fields);
            decode(bodyText(), fields);
            return fields;
        }

        private static void decode(String encoded, Map<String, String> fields) throws UnsupportedEncodingException {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        void send(int code, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        }

        void json(int code, JsonElement json) throws IOException {
            send(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void json(JsonElement json) throws IOException {
            json(200, json);
        }

        void text(int code, String text) throws IOException {
            send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void notFound() throws IOException {
            text(404, "No such resource: " + method + " /" + host + path);
        }
    }
}
