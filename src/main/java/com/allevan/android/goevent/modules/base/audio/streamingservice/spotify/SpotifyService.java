/*
 * Resolves a Spotify media path into a list of playable tracks for the audio playlist service.
 * getGCAudioTrackItems first makes sure some token is usable. When neither the user token nor the
 * stored client token is valid, it requests a client token and stores it with its expiry in the
 * "goevent" secure preferences, under keys from GOUtils. It then fetches the URL computed for the
 * path and hands the body to an album, track, artist or playlist handler chosen by the path's
 * kind. Tracks without a URL are dropped, and an empty result raises AudioPlayerException.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SpotifyService extends AbstractAudioPlaylistService {

    private static final String logTag = SpotifyService.class.getSimpleName();

    /**
     * Passes the simple class name to the superclass as its log tag.
     */
    public SpotifyService() {
        super(logTag);
    }

    /**
     * Both HTTP calls use the synchronous Call.execute, so this method blocks and must not run on
     * the main thread. A failed HTTP call throws RuntimeException, and an empty result throws
     * AudioPlayerException.
     */
    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String mediaPath) throws Exception {
        final Context context = getApplicationContext();

        // Checking if a token is valid
        if (!GOSpotify.isTokenValid(context) && !GOSpotify.isClientTokenValid(context)) {

            // Creating request
            final Request request = GOSpotify.getRequestClientToken();

            // Creating call & executing
            Call call = getHttpClient().newCall(request);
            Response response = call.execute();

            // Asking a client token
            if (response.isSuccessful()) {
                // Only a JSON parse failure here escapes the method. A missing field inside the
                // try clears the token, is logged, and then execution continues to the main
                // request.
                final JSONObject jRoot = new JSONObject(response.body().string());
                try {
                    final String token = jRoot.getString("access_token");
                    // expires_in is in seconds. For example, 3600 becomes 3,600,000 ms, plus the
                    // current time, minus 300,000 ms, so the stored expiry falls 55 minutes from
                    // now.
                    long ttl = jRoot.getLong("expires_in");
                    ttl *= 1000;
                    ttl += System.currentTimeMillis();
                    // Removing 5 minutes for a timeout margin
                    ttl -= (1000 * 60 * 5);

                    SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(GOUtils.getSpotifyClientAccessToken(), token);
                    editor.putLong(GOUtils.getSpotifyClientTokenExpiration(), ttl);
                    editor.apply();
                } catch (Exception e) {
                    clearClientToken(context);
                    Log.e("Token app", "Exception", e);
                }
            } else {
                // The blanked token keeps a stale value from being read as valid. The thrown
                // message looks like "Http error 401 Unauthorized".
                clearClientToken(context);
                String message = "Http error " + response.code() + " " + response.message();
                throw new RuntimeException(message);
            }
        }

        String newUrl = GOSpotify.computeUrl(mediaPath, context);

        // The authenticated request is built by GOSpotify from the computed URL and the context.
        final Response response = getHttpClient().newCall(GOSpotify.getAuthenticatedRequest(newUrl, context).build()).execute();

        ArrayList<GOAudioTrackItem> mediaList = new ArrayList<>();
        if (response.isSuccessful()) {

            String body = response.body().string();

            // The checks run in order and the first match wins. A path matching none leaves
            // mediaList empty, so the check below throws.
            if (GOSpotify.isAlbumUrl(mediaPath)) {
                // Each handler receives the premium flag and parses the same response body.
                SpotifyAlbumHandler albumHandler = new SpotifyAlbumHandler(GOSpotify.isUserPremium(this));
                mediaList = albumHandler.parseAndGet(mediaPath, body);
            } else if (GOSpotify.isTrackUrl(mediaPath)) {
                SpotifyTrackHandler trackHandler = new SpotifyTrackHandler(GOSpotify.isUserPremium(this));
                mediaList = trackHandler.parseAndGet(mediaPath, body);
            } else if (GOSpotify.isArtistUrl(mediaPath)) {
                SpotifyArtistHandler artistHandler = new SpotifyArtistHandler(GOSpotify.isUserPremium(this));
                mediaList = artistHandler.parseAndGet(mediaPath, body);
            } else if (GOSpotify.isPlaylistUrl(mediaPath)) {
                SpotifyPlaylistHandler playlistHandler = new SpotifyPlaylistHandler(GOSpotify.isUserPremium(this));
                mediaList = playlistHandler.parseAndGet(mediaPath, body);
            }
        } else {
            String message = "Http error " + response.code() + " " + response.message();
            throw new RuntimeException(message);
        }

        // A handler may return null, which is handled the same as an empty list.
        if (mediaList == null || mediaList.size() == 0) {
            throw new AudioPlayerException("No tracks available", 0, 112, 101108);
        }

        // Filtering runs after the empty check, so a list whose tracks all lack URLs passes that
        // check and can become empty here.
        ArrayList<GOAudioTrackItem> finalPlayList = removeTracksWithoutUrl(mediaList);

        // Special exception for the empty playlist if we are not logged in
        if (!GOSpotify.isUserPremium(this) && finalPlayList.size() == 0) {
            throw new AudioPlayerException("No previews available", 0, 101116, 106316);
        }

        return finalPlayList;
    }

    /**
     * Changes the given list in place and returns that same instance.
     */
    private ArrayList<GOAudioTrackItem> removeTracksWithoutUrl(ArrayList<GOAudioTrackItem> allTracks) {
        // Removing all tracks without a track url.
        Iterator<GOAudioTrackItem> iterator = allTracks.iterator();
        while (iterator.hasNext()) {
            GOAudioTrackItem item = iterator.next();
            if (TextUtils.isEmpty(item.getTrackUrl())) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the list.
                iterator.remove();
            }
        }

        return allTracks;
    }

    /**
     * Writes an empty token and an expiry of 0. apply() saves asynchronously.
     */
    private void clearClientToken(Context context) {
        SecureSharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(GOUtils.getSpotifyClientAccessToken(), "");
        editor.putLong(GOUtils.getSpotifyClientTokenExpiration(), 0);
        editor.apply();
    }
}
