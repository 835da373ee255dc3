package com.allevan.android.goevent.goframework.audio.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.allevan.android.goevent.BuildConfig;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app side of Spotify: the user logs in through the Spotify auth library (authorization
 * code, redirected to BuildConfig.SPOTFIY_AUTH_REDIRECT_URI); the app's back end swaps the code
 * for tokens (SPOTIFY_TOKEN_SWAP_FORMAT) and refreshes them (SPOTIFY_TOKEN_REFRESH_FORMAT),
 * answering {access_token, expires_in[, refresh_token]}. Tokens, their expiry and whether the
 * account is premium are kept in the app's preferences. Without a user, Web API calls use an app
 * token that the back end gets with the client secret, which it alone holds
 * (SPOTIFY_CLIENT_TOKEN). Spotify links (open.spotify.com urls or spotify: uris)
 * are turned into Web API calls.
 */
public class GOSpotify {

    public static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    public static final int REQUEST_CODE = 1337;

    private static final String[] SCOPES = {"user-read-private", "user-read-email", "streaming", "user-top-read", "playlist-read-private"};
    private static final String API_BASE = GOWebServiceUtils.local("https://api.spotify.com/v1/");
    /**
     * Tokens are taken as expired 5 minutes early.
     */
    private static final long EXPIRY_MARGIN = 5 * 60 * 1000L;

    private static final Pattern TRACK_PATTERN = Pattern.compile("(spotify:track:|.*spotify\\.com/track/)([A-Za-z0-9]+).*");
    private static final Pattern ALBUM_PATTERN = Pattern.compile("(spotify:album:|.*spotify\\.com/album/)([A-Za-z0-9]+).*");
    private static final Pattern ARTIST_PATTERN = Pattern.compile("(spotify:artist:|.*spotify\\.com/artist/)([A-Za-z0-9]+).*");
    private static final Pattern PLAYLIST_PATTERN = Pattern.compile("(spotify:(user:[^:]+:)?playlist:|.*spotify\\.com/(user/[^/]+/)?playlist/)([A-Za-z0-9]+).*");

    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Told how a token refresh ended.
     */
    public interface TokenSwapListener {
        void onSwapped();

        void onFailure();
    }

    private static SecureSharedPreferences preferences(Context context) {
        return new SecureSharedPreferences(GOUtils.SHARED_PREFS, context);
    }

    public static boolean isTokenValid(Context context) {
        SecureSharedPreferences preferences = preferences(context);
        String token = preferences.getString(GOUtils.getSpotifyAccessToken(), "");
        return token != null && !token.isEmpty()
                && preferences.getLong(GOUtils.getSpotifyTokenExpiration(), 0) > System.currentTimeMillis();
    }

    public static boolean canRefreshToken(Context context) {
        String refreshToken = preferences(context).getString(GOUtils.getSpotifyRefreshToken(), "");
        return refreshToken != null && !refreshToken.isEmpty();
    }

    public static boolean isClientTokenValid(Context context) {
        SecureSharedPreferences preferences = preferences(context);
        String token = preferences.getString(GOUtils.getSpotifyClientAccessToken(), "");
        return token != null && !token.isEmpty()
                && preferences.getLong(GOUtils.getSpotifyClientTokenExpiration(), 0) > System.currentTimeMillis();
    }

    public static boolean isUserPremium(Context context) {
        return isTokenValid(context) && preferences(context).getBoolean(GOUtils.getSpotifyIsPremium(), false);
    }

    /**
     * The app token request to the back end; its answer is {access_token, expires_in}.
     */
    public static Request getRequestClientToken() {
        return new Request.Builder()
                .url(GOWebServiceUtils.SPOTIFY_CLIENT_TOKEN)
                .build();
    }

    /**
     * A Web API request carrying the user's token, or the app token without a logged user.
     */
    public static Request.Builder getAuthenticatedRequest(String url, Context context) {
        String token = isTokenValid(context)
                ? preferences(context).getString(GOUtils.getSpotifyAccessToken(), "")
                : preferences(context).getString(GOUtils.getSpotifyClientAccessToken(), "");
        return new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token);
    }

    public static boolean isTrackUrl(String url) {
        return url != null && TRACK_PATTERN.matcher(url).matches();
    }

    public static boolean isAlbumUrl(String url) {
        return url != null && ALBUM_PATTERN.matcher(url).matches();
    }

    public static boolean isArtistUrl(String url) {
        return url != null && ARTIST_PATTERN.matcher(url).matches();
    }

    public static boolean isPlaylistUrl(String url) {
        return url != null && PLAYLIST_PATTERN.matcher(url).matches();
    }

    /**
     * The Web API call giving the tracks of a Spotify link: the track, the album, the artist's top
     * tracks or the playlist. Other urls are returned as they are.
     */
    public static String computeUrl(String mediaPath, Context context) {
        String market = isTokenValid(context) ? "from_token" : BuildConfig.LANGUAGE_CODE[0].toUpperCase(Locale.US);
        Matcher matcher = TRACK_PATTERN.matcher(mediaPath);
        if (matcher.matches()) {
            return API_BASE + "tracks/" + matcher.group(2) + "?market=" + market;
        }
        matcher = ALBUM_PATTERN.matcher(mediaPath);
        if (matcher.matches()) {
            return API_BASE + "albums/" + matcher.group(2) + "?market=" + market;
        }
        matcher = ARTIST_PATTERN.matcher(mediaPath);
        if (matcher.matches()) {
            return API_BASE + "artists/" + matcher.group(2) + "/top-tracks?country=" + market;
        }
        matcher = PLAYLIST_PATTERN.matcher(mediaPath);
        if (matcher.matches()) {
            return API_BASE + "playlists/" + matcher.group(4) + "?market=" + market;
        }
        return mediaPath;
    }

    /**
     * Opens the Spotify login; its result comes back to the activity with REQUEST_CODE, to be
     * handed to onLoginActivityResult.
     */
    public static void login(Activity activity) {
        AuthorizationRequest request = new AuthorizationRequest.Builder(CLIENT_ID,
                AuthorizationResponse.Type.CODE, BuildConfig.SPOTFIY_AUTH_REDIRECT_URI)
                .setScopes(SCOPES)
                .build();
        AuthorizationClient.openLoginActivity(activity, REQUEST_CODE, request);
    }

    public static void logout(Context context) {
        preferences(context).edit()
                .remove(GOUtils.getSpotifyAccessToken())
                .remove(GOUtils.getSpotifyRefreshToken())
                .remove(GOUtils.getSpotifyTokenExpiration())
                .remove(GOUtils.getSpotifyIsPremium())
                .apply();
        AuthorizationClient.clearCookies(context);
    }

    /**
     * Ends a login: the code the login returned is swapped for tokens, then the listener is told.
     * Results of other requests are ignored.
     */
    public static void onLoginActivityResult(Context context, final int requestCode, int resultCode, Intent intent, final GOSpotifyListener listener) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, intent);
        if (response.getType() != AuthorizationResponse.Type.CODE) {
            listener.onConnectionFailed(requestCode);
            return;
        }
        final String url = String.format(Locale.US, GOWebServiceUtils.SPOTIFY_TOKEN_SWAP_FORMAT, Uri.encode(response.getCode()));
        new TokenTask(context.getApplicationContext(), url) {
            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    listener.onConnectionSucceed(requestCode);
                } else {
                    listener.onConnectionFailed(requestCode);
                }
            }
        }.execute();
    }

    public static void refreshToken(Context context, final TokenSwapListener listener) {
        String refreshToken = preferences(context).getString(GOUtils.getSpotifyRefreshToken(), "");
        final String url = String.format(Locale.US, GOWebServiceUtils.SPOTIFY_TOKEN_REFRESH_FORMAT, Uri.encode(refreshToken));
        new TokenTask(context.getApplicationContext(), url) {
            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    listener.onSwapped();
                } else {
                    listener.onFailure();
                }
            }
        }.execute();
    }

    /**
     * Fetches tokens from the back end and stores them, with whether the account is premium.
     */
    private static class TokenTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final String url;

        TokenTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JSONObject tokens = getJson(new Request.Builder().url(url).build());
                if (tokens == null) {
                    return false;
                }
                String accessToken = tokens.getString("access_token");
                long expiration = System.currentTimeMillis() + tokens.getLong("expires_in") * 1000L - EXPIRY_MARGIN;
                SharedPreferences.Editor editor = preferences(context).edit();
                editor.putString(GOUtils.getSpotifyAccessToken(), accessToken);
                editor.putLong(GOUtils.getSpotifyTokenExpiration(), expiration);
                if (tokens.has("refresh_token")) {
                    editor.putString(GOUtils.getSpotifyRefreshToken(), tokens.getString("refresh_token"));
                }
                JSONObject me = getJson(new Request.Builder().url(API_BASE + "me")
                        .addHeader("Authorization", "Bearer " + accessToken).build());
                editor.putBoolean(GOUtils.getSpotifyIsPremium(), me != null && "premium".equals(me.optString("product")));
                return editor.commit();
            } catch (Exception e) {
                return false;
            }
        }

        private static JSONObject getJson(Request request) throws IOException, org.json.JSONException {
            Response response = httpClient.newCall(request).execute();
            try {
                return response.isSuccessful() ? new JSONObject(response.body().string()) : null;
            } finally {
                response.close();
            }
        }
    }
}
