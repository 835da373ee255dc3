/*
 * Runs the friends finder web calls one intent at a time. onHandleIntent reads the Facebook
 * session, stores it in GOAccountManager, makes sure a project id exists, then picks the call from
 * the request type. Every call is a synchronous OkHttp call from getHttpClient, and each carries
 * the base account parameters added by addBasePostParams. The friends list result goes back to
 * FriendsFinderManager through a handler on the main looper, while the two location calls only log
 * their failures.
 */
package com.allevan.android.goevent.modules.googlemap.friends.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The friends finder calls of FriendsFinderManager, for the Facebook user of the session, by
 * ff_request_type: 0 fetches the positions of the friends (handed to onFriendListRecieved, an
 * HTTP error to onFriendListUpdateError), 1 posts the position in ff_request_user_latitude and
 * ff_request_user_longitude, 2 deletes the position.
 */
public class FriendsFinderService extends GOAccountService {

    private static final String logTag = "FriendsFinderService";

    public static final String EXTRA_REQUEST_TYPE = "ff_request_type";
    public static final String EXTRA_LATITUDE = "ff_request_user_latitude";
    public static final String EXTRA_LONGITUDE = "ff_request_user_longitude";

    public static final int REQUEST_FRIENDS_LIST = 0;
    public static final int REQUEST_POST_LOCATION = 1;
    public static final int REQUEST_DELETE_LOCATION = 2;

    /**
     * Bound to the main looper, so the FriendsFinderManager callbacks posted by fetchFriends run
     * on the main thread, whatever thread runs onHandleIntent.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FriendsFinderService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a Facebook session there is no user id for the URLs, so the intent is dropped
        // without any callback.
        if (intent == null || token == null) {
            return;
        }
        String userId = token.getUserId();
        // The account parameters of the requests carry the Facebook user of the session.
        GOAccountManager.from(this).setFacebookUserId(userId, token.getToken());
        // -1 means no project id is stored, so doGCLogin runs before any request below is built.
        if (GOAccountManager.from(this).getUserProjectId() == -1) {
            doGCLogin();
        }
        try {
            // A missing extra reads as -1 and ends in the default branch, which only logs.
            switch (intent.getIntExtra(EXTRA_REQUEST_TYPE, -1)) {
                case REQUEST_FRIENDS_LIST:
                    fetchFriends(String.format(Locale.US, GOWebServiceUtils.FF_FRIENDS_LIST, userId));
                    break;
                case REQUEST_POST_LOCATION:
                    FormBody.Builder form = new FormBody.Builder();
                    addBasePostParams(form);
                    // A missing coordinate is sent as 0.0; String.valueOf writes a double with a
                    // dot, whatever the device locale.
                    form.add("latitude", String.valueOf(intent.getDoubleExtra(EXTRA_LATITUDE, 0)));
                    form.add("longitude", String.valueOf(intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
                    execute(new Request.Builder()
                            .url(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, userId))
                            .post(form.build())
                            .build());
                    break;
                case REQUEST_DELETE_LOCATION:
                    FormBody.Builder deleteForm = new FormBody.Builder();
                    addBasePostParams(deleteForm);
                    // Same URL as the post, and only the method differs; OkHttp sends the form as
                    // the DELETE body, so the account parameters still reach the server.
                    execute(new Request.Builder()
                            .url(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, userId))
                            .delete(deleteForm.build())
                            .build());
                    break;
                default:
                    Log.w(logTag, "Unknown request type");
                    break;
            }
        } catch (IOException | JSONException e) {
            // HTTP errors from execute, network failures and an unparsable friends list end here
            // and are only logged, with no callback to FriendsFinderManager.
            Log.e(logTag, "Friends finder request failed", e);
        }
    }

    private void fetchFriends(String url) throws IOException, JSONException {
        FormBody.Builder form = new FormBody.Builder();
        addBasePostParams(form);
        Response response = getHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
        try {
            // Copied into a final local so the runnable can still use it after the finally block
            // has closed the response.
            final int code = response.code();
            if (!response.isSuccessful()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FriendsFinderManager.from(getApplicationContext()).onFriendListUpdateError(code);
                    }
                });
                return;
            }
            // The body is read and parsed on the calling thread before anything is posted; a parse
            // error is thrown out to onHandleIntent and no callback runs.
            final JSONObject friends = new JSONObject(response.body().string());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // onFriendListRecieved runs later on the main thread, so its JSONException
                    // can't reach the catch in onHandleIntent and is handled here.
                    try {
                        FriendsFinderManager.from(getApplicationContext()).onFriendListRecieved(friends);
                    } catch (JSONException e) {
                        Log.e(logTag, "Unreadable friends list", e);
                    }
                }
            });
        } finally {
            // Also runs after the early return on an HTTP error, so the response is released on
            // every path.
            response.close();
        }
    }

    /**
     * For calls whose answer body is not needed: any non-2xx status becomes an IOException holding
     * the status code, message and URL.
     */
    private void execute(Request request) throws IOException {
        Response response = getHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Http error " + response.code() + " " + response.message() + " on " + request.url());
            }
        } finally {
            response.close();
        }
    }
}
