/*
 * Wraps Facebook SDK login as a lazily created singleton: from() initialises the SDK and the
 * encrypted preference store that the static members and the profile code share. execute() and the
 * permission helpers start a LoginManager flow. Its result is forwarded through onActivityResult
 * into the CallbackManager and reaches a LoginCallback, which reports back to the caller's
 * FacebookSessionTask. A first successful login stores the user id and starts a background task
 * that pushes profile, music and friends data into metrics. It may also start favorites sync, then
 * notifies every registered FacebookUserListener. disconnect() clears the stored data, logs out
 * and notifies the same listeners.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOFacebook {
    private static final String TAG = "GOFacebook";

    /**
     * Read permissions asked for on a fresh login from execute(); requestPermissions uses the
     * caller's list instead.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile",
            "user_friends", "email", "user_likes",
            "user_gender", "user_age_range");

    /**
     * Instance and preferences are both assigned only inside from(); preferences is static, so the
     * static image loaders need from() to have run first.
     */
    private static GOFacebook instance = null;
    private static SharedPreferences preferences;
    /**
     * Created on the first login or permission request and reused afterwards; until then
     * onActivityResult ignores results.
     */
    private CallbackManager callbackManager;
    /**
     * Optional receiver passed to FavoritesSyncService when a login starts a sync; when null the
     * intent is sent without it.
     */
    private ResultReceiver favoritesSyncReceiver;

    /**
     * On the first call it initialises the SDK and builds the instance and the preferences; later
     * calls ignore the context and return the same instance.
     */
    public static GOFacebook from(Context context) {
        if (instance == null) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            FacebookSdk.sdkInitialize(context);
            instance = new GOFacebook(context);
            preferences = new SecureSharedPreferences(GOUtils.getFacebookPrefId(), context);
        }
        return instance;
    }

    /**
     * Keeps no state; the preference store is set up only by from(), not here.
     */
    public GOFacebook(Context context) {

    }

    /**
     * Connected means the SDK holds a current token, even an expired one; isTokenExpired tells the
     * two apart.
     */
    public boolean isConnected() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Needs a current token, so callers check isConnected() first. True only once now is strictly
     * after the expiry date; at the exact expiry instant compareTo gives 0 and the token still
     * counts as valid.
     */
    public boolean isTokenExpired(){
        Date accessTokenExpires = AccessToken.getCurrentAccessToken().getExpires();
        Date currentDate = new Date();
        if(currentDate.compareTo(accessTokenExpires) > 0) return true;
        else return false;
    }

    /**
     * Listeners told of connect and disconnect; every method that reads or changes the list holds
     * this object's lock.
     */
    private List<FacebookUserListener> userListeners = new ArrayList<>();

    /**
     * Adds the listener only once, then reports the current state to it straight away, so a repeat
     * registration still triggers one onUserConnected or onUserNotConnected call.
     */
    public synchronized void registerUserListener(Context context, FacebookUserListener listener) {
        if (!userListeners.contains(listener)) {
            userListeners.add(listener);
        }
        if (isConnected()) {
            listener.onUserConnected(context);
        } else {
            listener.onUserNotConnected(context);
        }
    }

    public void setFacebookFavoritesSyncReceiver(ResultReceiver favoritesSyncReceiver) {
        this.favoritesSyncReceiver = favoritesSyncReceiver;
    }

    public synchronized void unregisterUserListener(FacebookUserListener listener) {
        userListeners.remove(listener);
    }

    /**
     * Attempt to open a session.
     *
     * @param fragmentActivity The fragment activity context
     * @param sessionTask      The task to execute after the session is opened.
     */
    public void execute(final FragmentActivity fragmentActivity,
                        final FacebookSessionTask sessionTask) {
        execute(fragmentActivity, true, sessionTask);
    }

    /**
     * Three outcomes: an existing token calls sessionOpened at once; no token with openSession
     * false reports sessionClosed and runs disconnect(); no token with openSession true starts the
     * login UI and leaves the answer to LoginCallback, which fires only if the host activity
     * forwards its result to onActivityResult.
     */
    public void execute(final FragmentActivity fragmentActivity, final boolean openSession,
                        final FacebookSessionTask sessionTask) {
        // The SDK is initialised again with this activity before the token is read.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(fragmentActivity);

        if (AccessToken.getCurrentAccessToken() == null) {
            if (openSession) {
                try {
                    if(callbackManager == null) {
                        callbackManager = CallbackManager.Factory.create();
                    }

                    // Each attempt registers a fresh LoginCallback carrying this attempt's
                    // sessionTask.
                    LoginManager.getInstance().registerCallback(callbackManager,
                            new LoginCallback(fragmentActivity,sessionTask));

                    LoginManager.getInstance().logInWithReadPermissions(fragmentActivity, READ_PERMISSIONS);
                }
                catch(Exception e) {
                    // If starting the login throws, the caller gets sessionClosed and the stored
                    // state is cleared through disconnect().
                    Log.e(TAG, "Error when opening session:" + e);
                    handleSessionFailure(fragmentActivity, sessionTask);
                }
            } else {
                handleSessionClosed(fragmentActivity, sessionTask);
            }
        }else{
            openSession(fragmentActivity, sessionTask);
        }
    }

    /**
     * Same steps as handleSessionClosed but without taking the lock; used for login errors and
     * failures to start a login.
     */
    private void handleSessionFailure(final Context context,
                                      final FacebookSessionListener sessionListener) {
        if (sessionListener != null) {
            sessionListener.sessionClosed(context);
        }
        disconnect(context);
    }

    private synchronized void openSession(final Context context,
                                          final FacebookSessionListener sessionListener) {
        if (sessionListener != null) {
            sessionListener.sessionOpened(context);
        }
    }

    private synchronized void handleSessionClosed(final Context context,
                                                  final FacebookSessionListener sessionListener) {
        if (sessionListener != null) {
            sessionListener.sessionClosed(context);
        }
        disconnect(context);
    }

    /**
     * These notify helpers only forward to the given listener; a null listener is ignored.
     */
    private synchronized void notifyPermissionsEnsured(final Context context,
                                                       final FacebookSessionListener sessionListener) {
        if (sessionListener != null) {
            sessionListener.permissionsEnsured(context);
        }
    }

    private synchronized void notifyPermissionsDenied(final Context context,
                                                      final FacebookSessionListener sessionListener) {
        if (sessionListener != null) {
            sessionListener.permissionsDenied(context);
        }
    }

    /**
     * Called on a fresh login after the session task has been told; each registered listener gets
     * onUserConnected.
     */
    private synchronized void notifyUserConnected(final Context context) {
        for (FacebookUserListener facebookUserListener : userListeners) {
            facebookUserListener.onUserConnected(context);
        }
    }

    /**
     * @param permissions If not already granted, the permissions to request.
     * @return true if all permissions are already granted.
     */
    protected final boolean ensureReadPermissions(FragmentActivity activity,
                                                  FacebookSessionTask sessionTask,
                                                  List<String> permissions) {
        return requestPermissions(activity, sessionTask, permissions, false);
    }

    /**
     * @param permissions If not already granted, the permissions to request.
     * @return true if all permissions are already granted.
     */
    protected final boolean ensurePublishPermissions(FragmentActivity activity,
                                               FacebookSessionTask sessionTask,
                                               List<String> permissions) {
        return requestPermissions(activity, sessionTask, permissions, true);
    }

    /**
     * Returns true only when a token exists and every requested permission is already granted; for
     * example, granted email and public_profile with email requested gives true and no UI.
     * Otherwise it returns false and, when an activity is given, starts a login for the list,
     * whose outcome arrives later through LoginCallback. An empty list with a token always returns
     * true.
     */
    private final boolean requestPermissions(FragmentActivity activity,
                                                  FacebookSessionTask sessionTask,
                                                  List<String> permissions,
                                                  boolean allowMocePermission) {
        Set<String> currentPermissions = null;
        if(AccessToken.getCurrentAccessToken() != null){
            currentPermissions = AccessToken.getCurrentAccessToken().getPermissions();
        }
        if (currentPermissions == null || !isSubsetOf(permissions, currentPermissions)) {
            if (activity != null) {

                if(callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }

                LoginManager.getInstance().registerCallback(callbackManager,
                        new LoginCallback(activity,sessionTask));

                try {
                    // Set for read and publish requests alike, so LoginCallback treats the coming
                    // success as a permission grant (permissionsEnsured) rather than as a fresh
                    // login.
                    sessionTask.setPendingPublishReauthorization(true);
                    // True picks the publish flow; false uses the read flow with the same list.
                    if(allowMocePermission) {
                        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                    }
                }
                catch(Exception e) {
                    Log.e(TAG, "Error when opening session:" + e);
                    // A failure to start reports sessionClosed but, unlike execute(), does not
                    // disconnect.
                    sessionTask.sessionClosed(activity);
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Linear scan with contains on the superset; an empty subset gives true, and a duplicate in
     * the subset is simply checked again.
     */
    protected boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears every stored value before logging out, including the user id that gates the profile
     * load and builds image paths, so the next login fetches the profile again. Logout metrics
     * events go out next, then every user listener is told.
     */
    public synchronized void disconnect(final Context context) {
        final GOAccountManager accountManager = GOAccountManager.from(context);

        preferences.edit().clear().apply();
        LoginManager.getInstance().logOut();
        accountManager.onFacebookLoggedOff();
        GOMetricsManager.from(context).sendEvent("user_fb", "logout", null, null);
        GOMetricsManager.from(context).sendQuantcastEvent("user_fb", "logout", null, null);


        for (FacebookUserListener facebookUserListener : userListeners) {
            facebookUserListener.onUserDisconnected(context);
        }
    }

    /**
     * Latest profile load started by a login; a later login replaces the reference without
     * touching an earlier task.
     */
    private ProfileLoadTask profileTask;

    /**
     * Runs the Graph fetches off the main thread; each uses executeAndWait, so they run one after
     * another: profile, bands, friends.
     */
    private class ProfileLoadTask extends AsyncTask<Context, Void, Context> {

        @Override
        protected Context doInBackground(Context... params) {
            return loadProfileData(params);
        }

        protected Context loadProfileData(Context... params) {
            // Uses only the first context; with none, or with no current token, nothing is fetched
            // and the result is that context or null.
            Context context = params.length > 0 ? params[0] : null;
            if (context != null && from(context).isConnected()) {
                fetchUserProfile(context);
                fetchBands(context);
                fetchFriends(context);
            }
            return context;
        }

    }



    /**
     * Reads the User.FIELDS_VALUE fields and pushes them into metrics user properties, then keeps
     * gender and age range in the preferences. The token goes both on the request and as an
     * explicit access_token parameter. Any getString or getJSONObject on a missing key throws
     * JSONException and ends the block, so neither the properties nor the preferences are written.
     */
    private void fetchUserProfile(Context context) {
        Bundle params = new Bundle();
        params.putString(FacebookGraphApiNode.GraphApi.User.FIELDS, FacebookGraphApiNode.GraphApi.User.FIELDS_VALUE);
        params.putString("access_token", AccessToken.getCurrentAccessToken().getToken());


        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                FacebookGraphApiNode.GraphApi.User.METHOD,
                params, HttpMethod.GET, null, FacebookGraphApiNode.GraphApi.VERSION);
        GraphResponse response = graphRequest.executeAndWait();
        if (response.getError() == null) {
            JSONObject jsonResult = response.getJSONObject();
            // Save the data

            try {
                String userName, userEmail, ageRangeMin = "", ageRangeMax = "";
                Bundle metricsBundle = new Bundle();

                // userName holds the user id here and the name further down. With metrics enabled
                // the identity is fb_ followed by the id, e.g. id 42 gives fb_42.
                userName  = jsonResult.getString(FacebookGraphApiNode.GraphApi.User.RESULT_ID);
                metricsBundle.putString("user_facebook_id", userName);
                if (GOMetricsManager.from(context).isMetricsEnabled()) {
                    String str = String.format(Locale.US, "fb_%s", userName);
                    GOMetricsManager.from(context).setIdentity(str);
                }

                userEmail = jsonResult.getString(FacebookGraphApiNode.GraphApi.User.RESULT_EMAIL);
                metricsBundle.putString("user_email", userEmail);

                userName = jsonResult.getString(FacebookGraphApiNode.GraphApi.User.RESULT_NAME);
                metricsBundle.putString("user_name", userName);


                JSONObject ageRangeResult = jsonResult.getJSONObject(FacebookGraphApiNode.GraphApi.User.RESULT_AGE_RANGE);

                // Each bound is optional; a missing or non-integer bound stays an empty string
                // before the metrics processing below.
                if(ageRangeResult != null && ageRangeResult.has(FacebookGraphApiNode.GraphApi.User.RESULT_AGE_RANGE_MIN)) {
                    try {
                        ageRangeMin = Integer.toString(ageRangeResult.getInt(FacebookGraphApiNode.GraphApi.User.RESULT_AGE_RANGE_MIN));
                    } catch(JSONException e) {}
                }

                if(ageRangeResult != null && ageRangeResult.has(FacebookGraphApiNode.GraphApi.User.RESULT_AGE_RANGE_MAX)) {
                    try {
                        ageRangeMax = Integer.toString(ageRangeResult.getInt(FacebookGraphApiNode.GraphApi.User.RESULT_AGE_RANGE_MAX));
                    } catch(JSONException e) {}
                }

                //Update metrics
                ageRangeMin = GOMetricsManager.processUserMetricsValue(ageRangeMin);
                ageRangeMax = GOMetricsManager.processUserMetricsValue(ageRangeMax);

                // Joined as min-max, e.g. processed values 21 and 35 give 21-35; the same string
                // goes to metrics and to the preferences.
                String rangeString = String.format(Locale.US, "%s-%s",ageRangeMin, ageRangeMax);
                metricsBundle.putString("user_age_range", rangeString);

                String gender = jsonResult.getString(FacebookGraphApiNode.GraphApi.User.RESULT_GENDER);
                metricsBundle.putString("user_gender", gender);
                GOMetricsManager.from(context).setUserProperties(metricsBundle);


                //We also want to store the gender and the age range
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("user_gender",gender);
                editor.putString("user_age_range",rangeString);
                editor.apply();
            }
            catch(JSONException e) {

            }

        }
    }

    /**
     * Collects friend ids across every page, asking for 1000 per request, then hands the id list
     * to the metrics manager under the user_friends_list and user_friends_number keys.
     */
    private void fetchFriends(Context context) {
        Bundle params = new Bundle();
        params.putInt(FacebookGraphApiNode.GraphApi.User.Friends.PARAM_LIMIT, 1000);
        params.putString(FacebookGraphApiNode.GraphApi.User.FIELDS,
                FacebookGraphApiNode.GraphApi.User.Friends.PARAM_FIELDS);

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                FacebookGraphApiNode.GraphApi.User.Friends.METHOD,
                params, HttpMethod.GET, null, FacebookGraphApiNode.GraphApi.VERSION);
        boolean doNext = true;
        JSONArray resultsArray = new JSONArray();
        // Follow the paged results until there is no next page
        do {

            // Each page's data entries are appended, and the next request comes from the paging
            // links. The loop ends when there is no next page, on a Graph error, or on a missing
            // data array; pages read before that are kept.
            GraphResponse response = graphRequest.executeAndWait();
            if (response.getError() == null) {
                JSONObject jsonResult = response.getJSONObject();
                try {
                    JSONArray jsonArray = jsonResult.getJSONArray(FacebookGraphApiNode.GraphApi.User
                            .Friends.RESULT_DATA);
                    for (int i = 0; i < jsonArray.length(); i++){
                        resultsArray.put(jsonArray.get(i));
                    }
                    graphRequest = response.getRequestForPagedResults(GraphResponse
                            .PagingDirection.NEXT);

                    if(graphRequest == null){
                        doNext = false;
                    }
                }
                catch(JSONException e) {
                    doNext = false;
                }
            }
            else{
                doNext = false;
            }
        } while(doNext);
        // data is extracted we send results to metrics

        try {
            // An entry without an id throws and skips the metrics call for the whole list.
            List<String> resultsList = new ArrayList<>();

            for (int i = 0; i < resultsArray.length(); i++){
                JSONObject object = resultsArray.getJSONObject(i);
                resultsList.add(object.getString(FacebookGraphApiNode.GraphApi.User.Friends.RESULT_ID));
            }

            GOMetricsManager.from(context).setUserPropertiesFromBigArray(resultsList, 10,
                        "user_friends_list%d", "user_friends_number");
        }
        catch(JSONException e) {

        }
    }

    /**
     * Reads a single page of up to 1000 music likes; further pages are not followed.
     */
    private void fetchBands(Context context) {
        Bundle params = new Bundle();
        params.putInt(FacebookGraphApiNode.GraphApi.User.Bands.PARAM_LIMIT, 1000);
        params.putString(FacebookGraphApiNode.GraphApi.User.FIELDS,
                FacebookGraphApiNode.GraphApi.User.Bands.PARAM_FIELDS);

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                FacebookGraphApiNode.GraphApi.User.Bands.METHOD,
                params, HttpMethod.GET, null, FacebookGraphApiNode.GraphApi.VERSION);
        GraphResponse response = graphRequest.executeAndWait();


        if (response.getError() == null) {
            JSONObject jsonResult = response.getJSONObject();
            // The response is turned into text and parsed again into a separate object before
            // reading.
            String data = jsonResult.toString();
            List<String> extractedBands = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();

            try {
                JSONObject json = new JSONObject(data);
                JSONArray array = json.getJSONArray(FacebookGraphApiNode.GraphApi.User.Bands.RESULT_DATA);
                for(int i = 0; i < array.length(); i++) {

                    JSONObject band = array.getJSONObject(i);
                    String category = band.optString(FacebookGraphApiNode.GraphApi.User.Bands.RESULT_CATEGORY);

                    // Only Musician/band entries are kept, each as id:name, e.g. id 7 and name Foo
                    // give 7:Foo; an entry without a category reads as empty and is dropped.
                    if (FacebookGraphApiNode.GraphApi.User.Bands.TYPE.equalsIgnoreCase(category)) {
                        stringBuilder.setLength(0);
                        stringBuilder.append(band.getString(FacebookGraphApiNode.GraphApi.User.Bands.RESULT_ID));
                        stringBuilder.append(":");
                        stringBuilder.append(band.getString(FacebookGraphApiNode.GraphApi.User.Bands.RESULT_NAME));
                        extractedBands.add(stringBuilder.toString());
                    }

                }



            }
            catch(Exception e) {
                // A parse error stops the loop, but the bands collected so far are still sent
                // below.
                Log.e(TAG,"Unable to parse JSON objects");
            }





            GOMetricsManager.from(context).setUserPropertiesFromBigArray(extractedBands,
                    20, "user_bands_likes%d","user_bands_number");

        }
    }

    /**
     * True when a context is given and no user id is stored; a null context always gives false.
     */
    public boolean isFacebookUserInfoUnknown(Context context) {
        return context != null && !preferences.contains("id");
    }

    /**
     * The host activity must call this from its own onActivityResult so that login results reach
     * LoginCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager != null) callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Carries LoginManager results back to one FacebookSessionTask; that task's pending flag tells
     * a permission request apart from a first login.
     */
    private class LoginCallback implements FacebookCallback<LoginResult> {

        private final WeakReference<Context> contextRef;
        private FacebookSessionTask sessionTask;

        public LoginCallback(Context context, FacebookSessionTask sessionTask) {
            // Keeps the application context, not the activity, behind a weak reference.
            this.contextRef = new WeakReference<Context>(context.getApplicationContext());
            this.sessionTask = sessionTask;
        }

        public Context getContext() {
            return contextRef.get();
        }

        /**
         * A pending request only clears the flag and reports permissionsEnsured. Otherwise this is
         * a login: metrics events, then sessionOpened, then the task reference is dropped, so
         * later results on this callback do nothing.
         */
        public void onLoginSucceeded(LoginResult loginResult) {
            Context context = contextRef.get();
            if (sessionTask != null) {

                if (sessionTask.getPendingPublishReauthorization()) {
                    sessionTask.setPendingPublishReauthorization(false);
                    notifyPermissionsEnsured(context, sessionTask);
                } else {
                    GOMetricsManager.from(context).sendEvent("user_fb", "login", null, null);
                    GOMetricsManager.from(context).sendQuantcastEvent("user_fb", "login", null, null);

                    openSession(context, sessionTask);
                    sessionTask = null;

                    // The stored id marks profile data as already loaded; it is written before the
                    // task starts, so it stays set even if the fetches fail.
                    if (isFacebookUserInfoUnknown(context)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("id", AccessToken.getCurrentAccessToken().getUserId());
                        editor.apply();

                        profileTask = new ProfileLoadTask();
                        profileTask.execute(context);
                    }

                    // Favorites sync starts only when the feature_fav_sync config flag is on; the
                    // receiver, when set, goes along as the status receiver extra.
                    if (GOConfigManager.from(context).getBoolean("feature_fav_sync")) {
                        Intent intent = new Intent(context, FavoritesSyncService.class);
                        if (favoritesSyncReceiver != null) {
                            intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER",
                                    favoritesSyncReceiver);
                        }

                        context.startService(intent);
                    }

                    notifyUserConnected(context);
                }
            }
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            onLoginSucceeded(loginResult);
        }

        @Override
        public void onCancel() {
            Context context = contextRef.get();
            if(sessionTask != null) {
                // Clearing the flag on cancel means a later success on this task is read as a
                // login, not a grant.
                if (sessionTask.getPendingPublishReauthorization()) {
                    sessionTask.setPendingPublishReauthorization(false);
                }

                // A cancel with no token closes the session and disconnects; a cancel while a
                // token exists only reports the permissions as denied.
                if (!from(getContext()).isConnected()) {
                    handleSessionClosed(context, sessionTask);
                } else {
                    notifyPermissionsDenied(context, sessionTask);
                }
            }
        }

        @Override
        public void onError(FacebookException e) {
            // Unlike onCancel, the pending flag is left as it was.
            Context context = contextRef.get();
            if(sessionTask != null) {
                // As in onCancel: an error with no token is a session failure, while an
                // error on an existing session reports the permissions as denied.
                if (!from(getContext()).isConnected()) {
                    handleSessionFailure(context, sessionTask);
                } else {
                    notifyPermissionsDenied(context, sessionTask);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    // Required interfaces
    ////////////////////////////////////////////////////////////////

    /**
     * Tasks should implement this class if they delegate their implementation to
     * facebookSession. It lets the tasks know what the result of the
     * facebook was.
     */
    public interface FacebookSessionListener {

        /**
         * Called when the session is opened.
         *
         * @param context the Context for this request.
         */
        void sessionOpened(Context context);

        /**
         * Called when the session is closed.
         *
         * @param context the Context for this request.
         */
        void sessionClosed(Context context);

        /**
         * Called when the permissions were ensured.
         *
         * @param context the Context for this request.
         */
        void permissionsEnsured(Context context);

        /**
         * Called when the user did not grant the requested permissions.
         *
         * @param context the Context for this request.
         */
        void permissionsDenied(Context context);
    }

    /**
     * Gets the connection state at registration, after a first login and on disconnect.
     */
    public interface FacebookUserListener {
        void onUserConnected(Context context);

        void onUserDisconnected(Context context);

        void onUserNotConnected(Context context);
    }

    /**
     * Base for callers of execute(); it owns the pending-reauthorization flag read by
     * LoginCallback and sends permission checks to the GOFacebook it was built with.
     */
    public static abstract class FacebookSessionTask implements
            FacebookSessionListener {

        private GOFacebook facebook;
        private boolean pendingPublishReauthorization = false;

        public FacebookSessionTask(GOFacebook facebook) {
            this.facebook = facebook;
        }

        public void setPendingPublishReauthorization(boolean pendingPublishReauthorization) {
            this.pendingPublishReauthorization = pendingPublishReauthorization;
        }

        public boolean getPendingPublishReauthorization() {
            return this.pendingPublishReauthorization;
        }

        /**
         * @param permissions If not already granted, the permissions to request.
         * @return true if all permissions are already granted.
         */
        protected final boolean ensureReadPermissions(FragmentActivity activity,
                                                      List<String> permissions) {
            return facebook.ensureReadPermissions(activity, this, permissions);
        }

        /**
         * @param permissions If not already granted, the permissions to request.
         * @return true if all permissions are already granted.
         */
        protected final boolean ensurePublishPermissions(FragmentActivity activity,
                                                              List<String> permissions) {
            return facebook.ensurePublishPermissions(activity, this, permissions);
        }


    }

    /**
     * Reads the static preference store, so from() must have run. The stored user id fills the
     * picture path and the given width and height fill the query, and the image is shown with
     * rounded corners.
     */
    public static void loadFacebookUserImage(ImageView view, int width, int height) {
        if (view != null) {
            String url = String.format(Locale.US,
                    "https://graph.facebook.com/%s/picture?width=%d&height=%d",
                    preferences.getString("id", ""), width, height);

            GOImageManager.from(view.getContext())
                    .setImageWithTransform(url, view, new RoundedImageTransformation(view.getContext()));
        }
    }

    public static void loadFacebookUserImage(ImageView view) {
        // Passes the pixel size that the dimension resource resolves to as width and height.
        if (view != null) {
            int size = view.getResources().getDimensionPixelSize(R.dimen.fb_bar_size);
            loadFacebookUserImage(view, size, size);
        }
    }
}
