/*
 * Runs one sync for each intent, and every HTTP call goes through the blocking post(). Changes to
 * GOFavoriteManager are posted to the main looper, so they run on the main thread after this
 * method has moved on. The upload and the friends request never wait for those changes.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Syncs the favourites with the account back end, after logging in with the Facebook user:
 * the favourites of the account become the local ones on a device that has none, else the local
 * ones are sent to the account; then the favourites of the user's friends are fetched for the
 * detail screens. A ResultReceiver in EXTRA_STATUS_RECEIVER hears STATUS_RUNNING, then
 * STATUS_FINISHED or STATUS_ERROR.
 */
public class FavoritesSyncService extends GOAccountService {

    private static final String logTag = "FavoritesSyncService";

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISHED = 3;

    /**
     * Bound to the main looper, so the Runnables posted here run on the main thread and not on the
     * sync thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FavoritesSyncService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra leaves receiver null. send() then drops every status,
        // but the sync still runs.
        ResultReceiver receiver = intent != null ? (ResultReceiver) intent.getParcelableExtra(EXTRA_STATUS_RECEIVER) : null;
        send(receiver, STATUS_RUNNING, Bundle.EMPTY);
        try {
            if (!doGCLogin()) {
                throw new IOException("Login to the account failed");
            }
            String upid = String.valueOf(GOAccountManager.from(this).getUserProjectId());
            final GOFavoriteManager favoriteManager = GOFavoriteManager.from(this);

            // With no favourites, post() sends only the account parameters. A reply without a
            // favorites array leaves remote null, which is treated like an empty list.
            final JSONArray remote = new JSONObject(post(String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_LIST, upid), null))
                    .optJSONArray("favorites");
            JSONArray local = localFavorites(favoriteManager);
            // Example: a device with no favourites and an account with three applies those three
            // locally and uploads nothing. A device with two favourites uploads them whatever the
            // account holds. An empty device with an empty account uploads an empty list.
            if (local.length() == 0 && remote != null && remote.length() > 0) {
                // The Runnable captures final values and applies the list later. A failure further
                // down this method still leaves this change queued, even though the receiver then
                // gets STATUS_ERROR.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyRemoteFavorites(favoriteManager, remote);
                    }
                });
            } else {
                post(String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_UPDATE, upid), local);
            }

            // Fetched on both branches, and the raw reply body is handed over without being parsed
            // here.
            final String friendsFavorites = post(String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FRIENDS_FAVORITES, upid), null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    favoriteManager.friendsFavoritesReceived(friendsFavorites);
                }
            });
            send(receiver, STATUS_FINISHED, Bundle.EMPTY);
        } catch (IOException | JSONException e) {
            Log.e(logTag, "Favorites not synced", e);
            GOTextManager textManager = GOTextManager.from(this);
            Bundle error = new Bundle();
            error.putString(EXTRA_ERROR_TITLE, textManager.getString(112));
            error.putString(EXTRA_ERROR_SUBTITLE, textManager.getString(50702));
            send(receiver, STATUS_ERROR, error);
        }
    }

    /**
     * POSTs the account parameters, and the favourites when given; returns the body of the reply.
     */
    private String post(String url, JSONArray favorites) throws IOException {
        // Every request starts with the account parameters. share_favorites is sent only together
        // with a favourites list, as 1 or 0 from the account setting.
        FormBody.Builder form = new FormBody.Builder();
        addBasePostParams(form);
        if (favorites != null) {
            form.add("favorites", favorites.toString());
            form.add("share_favorites", GOAccountManager.from(this).isFavoriteSharingActivated() ? "1" : "0");
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // execute() blocks until the reply arrives, so post() cannot run on the main thread.
        Response response = getHttpClient().newCall(request).execute();
        try {
            // Any status outside 200 to 299 becomes an IOException naming the code and the URL, so
            // callers see a single failure type.
            if (!response.isSuccessful()) {
                throw new IOException("Http error " + response.code() + " " + response.message() + " on " + url);
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * The local favourites as [{object_id, object_type}], types being the GOUtils.BaseType ones.
     */
    private static JSONArray localFavorites(GOFavoriteManager favoriteManager) throws JSONException {
        // Example: events {"12"} and artists {"7"} give
        // [{"object_id":12,"object_type":0},{"object_id":7,"object_type":2}]. The type numbers
        // follow the order of the four calls below.
        JSONArray favorites = new JSONArray();
        addFavorites(favorites, favoriteManager.getEvents(), 0);
        addFavorites(favorites, favoriteManager.getShows(), 1);
        addFavorites(favorites, favoriteManager.getArtists(), 2);
        addFavorites(favorites, favoriteManager.getPerformances(), 3);
        return favorites;
    }

    private static void addFavorites(JSONArray favorites, Set<String> ids, int type) throws JSONException {
        for (String id : ids) {
            JSONObject favorite = new JSONObject();
            // Ids are stored locally as strings but sent as numbers, so each id must parse as an
            // int.
            favorite.put("object_id", Integer.parseInt(id));
            favorite.put("object_type", type);
            favorites.put(favorite);
        }
    }

    private static void applyRemoteFavorites(GOFavoriteManager favoriteManager, JSONArray remote) {
        GOFavoriteManager.Editor editor = favoriteManager.edit();
        // Every local favourite is cleared first, so the result mirrors the account list instead
        // of merging with it.
        editor.removeAllFavoritesForSync();
        for (int i = 0; i < remote.length(); i++) {
            JSONObject favorite = remote.optJSONObject(i);
            // Entries that are not objects are skipped, and a missing field reads as 0 through
            // optInt.
            if (favorite != null) {
                editor.addSynchedBaseObject(favorite.optInt("object_type"), favorite.optInt("object_id"));
            }
        }
        editor.commit();
    }

    private static void send(ResultReceiver receiver, int status, Bundle data) {
        if (receiver != null) {
            receiver.send(status, data);
        }
    }
}
