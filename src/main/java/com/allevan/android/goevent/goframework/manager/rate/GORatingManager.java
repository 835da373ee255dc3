package com.allevan.android.goevent.goframework.manager.rate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton manager that store a {@link HashMap} of {@link HashMap} with all the object ratings, by rating type.
 *
 */
public class GORatingManager implements GOManager {

    /**
     * Ten minutes, the shortest time allowed between two automatic refreshes.
     */
    private static final long updateIntervalMs = Time.GD_MINUTE * 10;

    /**
     * The rating types whose ratings are read from the server responses.
     */
    private static int[] ratingTypes = {0, 2, 4};
    /**
     * Created lazily and without synchronization, so the first call to from is expected on a
     * single thread.
     */
    private static GORatingManager instance;

    private Context context;
    private HashMap<Integer, HashMap<Integer, Rating>> ratingsByType; // < ratingType, <objectId, Rating> >
    /**
     * The ratings included in the last built payload; they are marked submitted only once the
     * server has responded.
     */
    private ArrayList<Rating> pendingRatings;

    /**
     * Zero means a refresh is due; failures set it back to zero so that the next update retries at
     * once.
     */
    private long lastFetchTime;
    private OkHttpClient httpClient;

    /**
     * Instantiates a new {@link GORatingManager}.
     *
     * @param context the context of the application.
     */
    private GORatingManager(Context context) {
        this.ratingsByType = null;
        this.pendingRatings = new ArrayList<>();
        this.lastFetchTime = 0;
        this.httpClient = new OkHttpClient();

        this.context = context;
        // Restore the previously saved ratings from the shared preferences.
        if (ratingsByType == null) {
            // An empty or missing stored value makes Gson return null, which is replaced with an
            // empty map below.
            String jsonType = new SecureSharedPreferences("goevent", this.context).getString(GOUtils.getRatingsKey(), "");
            Type type = new TypeToken<HashMap<Integer, HashMap<Integer, Rating>>>() {
            }.getType();
            ratingsByType = new Gson().fromJson(jsonType, type);
            if (ratingsByType == null) { ratingsByType = new HashMap<>(); }
        }
        // Force updating all ratings when the manager is instantiated.
        refreshIfDue(true);
    }

    /**
     * Get the instance of this manager.
     *
     * @param context the context of the application.
     * @return the instance.
     */
    public static GORatingManager from(Context context) {
        // The first caller's context is kept for good; later contexts are ignored.
        if (instance == null) { instance = new GORatingManager(context); }
        return instance;
    }

    /**
     * Submits the pending user ratings, or fetches the ratings if none are pending, once the update interval has elapsed.
     */
    public void update() {
        refreshIfDue(false);
    }

    /**
     * Submits the pending user ratings, or fetches the ratings if none are pending.
     *
     * @param forceImmediate true to ignore the update interval.
     */
    private void refreshIfDue(boolean forceImmediate) {
        // With lastFetchTime at 0, the sum is always at or before now, so the call goes ahead.
        if (forceImmediate || lastFetchTime + updateIntervalMs <= System.currentTimeMillis()) {
            // At most one request per refresh: pending submissions win, and the submit response
            // carries the updated averages anyway.
            if (!submitPendingRatings()) {
                fetchRatings();
            }
        }
    }

    @Override
    public void flush(Context context) {
        // Intentionally left empty.
    }

    /**
     * Methods which allow to change the vote for an object specified by the type and id.
     *
     * @param ratingType The type of the object to rate.
     * @param objectId   The object id in the database.
     * @param rating     The user's rating of the object.
     */
    public void submitRating(int ratingType, int objectId, int rating) {
        setUserRating(ratingType, objectId, rating);
        // Saved before submitting, so the vote survives if the request fails or the app stops.
        saveRatings();
        submitPendingRatings();
    }

    /**
     * Submit all the user ratings that have not been already uploaded to the server.
     *
     * @return true if the server request has been made, false if not
     */
    private boolean submitPendingRatings() {
        boolean submitSuccess = false;

        JSONObject dataJson = buildPendingJson(); /* The ratings that need to be uploaded to the server. */

        if (dataJson.length() > 0) {
            // True means a request was attempted, not that it succeeded.
            submitSuccess = true;
            enqueueRequest(RatingRequestHelper.getRequestSubmit(context, dataJson), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Pending ratings keep submitted false here, so they are rebuilt and sent
                    // again on the next refresh.
                    lastFetchTime = 0;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This runs on an OkHttp thread, so it touches the shared list and map under
                    // the manager's lock.
                    synchronized (GORatingManager.this) {
                        if (pendingRatings != null && response.isSuccessful()) {
                            for (Rating rating : pendingRatings) { rating.submitted = true; }
                            pendingRatings.clear();
                        }
                    }

                    parseRatingsResponse(response.body());
                }
            });
        }

        return submitSuccess;
    }

    /**
     * Fetch the ratings from the server.
     */
    private void fetchRatings() {
        enqueueRequest(RatingRequestHelper.getRequestFetch(context), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                lastFetchTime = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                parseRatingsResponse(response.body());
            }
        });
    }

    private void enqueueRequest(Request request, Callback callback) {
        // Stamped before the config check, so with rating disabled nothing is sent and refreshes
        // still wait out the interval.
        lastFetchTime = System.currentTimeMillis();

        if (!GOConfigManager.from(context).getBoolean("object_rating_enabled")) {
            return;
        }

        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Builds a json containing all the ratings that have to be sent to the server.
     *
     * @return the json containing all pending ratings.
     */
    private synchronized JSONObject buildPendingJson() {

        JSONObject dataJson = new JSONObject();

        // Rebuilt from scratch each time, so it only ever holds the ratings in the payload being
        // built.
        pendingRatings.clear();

        /* For every rating type, add all the local ratings of that type in the json. */
        for (Integer ratingType : this.ratingsByType.keySet()) {

            HashMap<Integer, Rating> ratings = this.ratingsByType.get(ratingType);
            JSONArray ratingsArray = new JSONArray();

            for (Integer id : ratings.keySet()) {
                Rating rating = ratings.get(id);

                /* Only include the rating if the user rated it, and it wasn't already submitted. */
                if (!rating.submitted && rating.getUserRating() != Rating.NO_RATING_DEFAULT_VALUE) {
                    JSONObject dataObjectJson = ratingToJson(id, rating);
                    if (dataObjectJson.length() > 0) {
                        ratingsArray.put(dataObjectJson);
                        pendingRatings.add(rating);
                    }
                }
            }

            /* Only include a type of rating if the user rated objects of that type. */
            if (ratingsArray.length() > 0) {
                try {
                    // Keyed by the plural type name, the same key parseRatingsResponse reads back.
                    dataJson.put(GOUtils.getPluralNameForType(ratingType), ratingsArray);
                } catch (JSONException e) {
                    Log.d(getClass().getSimpleName(), e.getMessage());
                }
            }
        }

        return dataJson;
    }

    /**
     * Sets the user's rating on the specified rating. this does not impact the global ratings on the server.
     *
     * @param ratingType The type of the rating.
     * @param objectId   The id of the object to rate.
     * @param rating     The user rating for the object.
     */
    private synchronized void setUserRating(int ratingType, int objectId, int rating) {
        // For a new object the default already carries the rating; for an existing one only the
        // user rating changes and the server fields are kept.
        Rating r = getRatingOrDefault(ratingType, objectId, new Rating(rating));
        r.userRating = rating;
        r.submitted = false;
        /* Add the new rating to the local list of ratings. */
        storeRating(ratingType, objectId, r);
    }


    /**
     * Sets the server average rating for the specified rating.
     */
    private synchronized void setServerAverage(int ratingType, int objectId, float average, int voterCount) {
        // An existing entry keeps its user rating and submitted flag; only the server figures are
        // replaced.
        Rating r = getRatingOrDefault(ratingType, objectId, new Rating(average, voterCount));
        r.setAverageRating(average);
        r.setVoterCount(voterCount);
        /* Add the new rating to the local list of ratings. */
        storeRating(ratingType, objectId, r);
    }

    private void storeRating(int ratingType, int objectId, Rating rating) {
        HashMap<Integer, Rating> ratings = ratingsByType.get(ratingType);
        // A new inner map is put back below, so a type seen for the first time gets its own entry.
        if (ratings == null) { ratings = new HashMap<>(); }
        ratings.put(objectId, rating);
        ratingsByType.put(ratingType, ratings);
    }

    /**
     * Get the rating specified by the type and the object id.
     *
     * @param ratingType    The type of the rating.
     * @param objectId      The id of the object to rate.
     * @return a {@link Rating} object, never null.
     */
    @NonNull
    public Rating getRating(int ratingType, int objectId) {
        return getRatingOrDefault(ratingType, objectId, new Rating(Rating.NO_RATING_DEFAULT_VALUE));
    }

    public int getUserRating(int ratingType, int objectId) {
        Rating rating = getRating(ratingType, objectId);
        // getRating never returns null, so this check never changes the result.
        return rating != null ? rating.getUserRating() : Rating.NO_RATING_DEFAULT_VALUE;
    }

    /**
     * Get the rating specified by the type and the object id.
     * If the rating does not exist, returns the default rating passed as parameter.
     *
     * @param ratingType    The type of the rating.
     * @param objectId      The id of the object to rate.
     * @param defaultRating The rating to return if the rating does not exist.
     * @return a {@link Rating} object that cannot be null.
     */
    @NonNull
    private synchronized Rating getRatingOrDefault(int ratingType, int objectId, Rating defaultRating) {
        HashMap<Integer, Rating> ratings = ratingsByType.get(ratingType);
        // A missing type yields a throwaway map, so the lookup falls back to the default without
        // storing anything.
        if (ratings == null) { ratings = new HashMap<>(); }

        Rating rating = ratings.get(objectId);
        if (rating == null) { rating = defaultRating; }

        return rating;
    }


    /**
     * Convert a {@link Rating} object to a JSON representation to be sent to the server.
     *
     * @param objectId the object id of the rating.
     * @param rating   the rating object, that is converted to JSON.
     * @return the JSON representation of the rating.
     */
    private JSONObject ratingToJson(Integer objectId, Rating rating) {
        JSONObject dataObjectJson = new JSONObject();
        if (rating != null) {
            try {
                dataObjectJson.put("object_id", objectId);
                dataObjectJson.put("rating", rating.getUserRating());
            } catch (JSONException e) {
                Log.d(getClass().getSimpleName(), e.getMessage());
            }
        }
        return dataObjectJson;
    }

    /**
     * Parse the ratings response from the server and update the set of ratings.
     *
     * @param responseBody the response received from the server.
     */
    private void parseRatingsResponse(ResponseBody responseBody) {
        try {
            // Throws if the body is null; read once, because an OkHttp body cannot be read twice.
            JSONObject json = new JSONObject(responseBody.string());
            if (json.length() > 0) {

                /* For every rating type, add all the ratings received from the server in the local list of ratings. */
                for (int ratingType : ratingTypes) {

                    String pluralTypeName = GOUtils.getPluralNameForType(ratingType);
                    if (json.has(pluralTypeName)) {
                        try {
                            JSONArray sessionsJsonArray = json.getJSONArray(pluralTypeName);
                            for (int i = 0; i < sessionsJsonArray.length(); i++) {
                                JSONObject sessionJson = sessionsJsonArray.getJSONObject(i);

                                int objectId = sessionJson.getInt("object_id");
                                float average = (float) sessionJson.getDouble("average");
                                int count = sessionJson.getInt("count");

                                setServerAverage(ratingType, objectId, average, count);
                            }
                        } catch (JSONException e) {
                            Log.d(getClass().getSimpleName(), e.getMessage());
                        }
                    }
                }

                // Only saved when the response holds at least one key; an empty object leaves
                // storage untouched.
                saveRatings();
            }
        } catch (JSONException | IOException e) {
            Log.d(getClass().getSimpleName(), e.getMessage());
            /* Reset the fetch time so that the next update fetches again. */
            lastFetchTime = 0;
        }
    }

    /**
     * Save the ratings in the local shared preferences.
     */
    private synchronized void saveRatings() {

        final Type type = new TypeToken<HashMap<Integer, HashMap<Integer, Rating>>>() {
        }.getType();
        new SecureSharedPreferences("goevent", context).edit()
                .putString(GOUtils.getRatingsKey(), new Gson().toJson(ratingsByType, type)).apply();
    }

    /**
     * All the states a rating can take.
     */
    public enum RatingState {
        NO_RATING,
        NOT_ENOUGH_RATING,
        RATING
    }
}
