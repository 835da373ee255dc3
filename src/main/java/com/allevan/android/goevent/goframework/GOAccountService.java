/*
 * Base for background sync services that log in to the GC account backend with Facebook
 * credentials. doGCLogin copies the current Facebook user id and token into GOAccountManager when
 * connected. It then posts the stored GC user JSON and the saved GC user id. On a successful reply
 * it stores the user project id and the favorite-sharing flag. Subclasses add the same auth token
 * and type fields to their own requests through addBasePostParams.
 */
package com.allevan.android.goevent.goframework;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class GOAccountService extends GCSyncService {
    private static final String logTag = "GOAccountService";

    public GOAccountService(String name) {
        super(name);
    }

    /**
     * Returns true only when the request succeeds and the reply parses. Having no stored GC user
     * JSON, an HTTP error status, a network failure or a reply without upid or share_favorites all
     * return false.
     */
    protected boolean doGCLogin() {
        GOAccountManager accountManager = GOAccountManager.from(this);
        if(GOFacebook.from(this).isConnected()){
            accountManager.setFacebookUserId(AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken());
        }
        // Without the GC user JSON there is no token to send, so no request is made.
        if (TextUtils.isEmpty(accountManager.getGCUserJSON()))
        {
            return false;
        }

        SecureSharedPreferences preferences = new SecureSharedPreferences("goevent", this);
        // An empty string is sent when no GC user id has been saved.
        final String gcUserId = preferences.getString(GOUtils.getGcUserIdKey(), "");

        FormBody formBody = new FormBody.Builder()
                .add(POST_PARAM_TYPE, POST_PARAM_TYPE_VALUE_FACEBOOK)
                .add(POST_PARAM_TOKEN, GOAccountManager.from(this).getGCUserJSON())
                .add("gc_user_id", gcUserId)
                .build();

        Request request = new Request.Builder()
                .url(GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE)
                .post(formBody)
                .build();

        Response response;
        try {
            // execute() blocks until the reply arrives, so this method must not run on the main
            // thread; the client comes from the inherited getHttpClient().
            response = getHttpClient().newCall(request).execute();

            // Test the response of the server
            if (!response.isSuccessful()) {
                // Thrown only so that the catch below logs it and the method returns false.
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }

            // Parse the json response from string body
            JSONObject obj = new JSONObject(response.body().string());

            // Parse user project id and favorite sharing flag
            int upid = obj.getInt("upid");
            String share_favorites = obj.getString("share_favorites");
            // A JSON null reads back as the text "null" and counts as enabled, as does "1"; any
            // other value such as "0" disables sharing.
            boolean share_favorites_boolean = share_favorites.equals("null") || share_favorites.equals("1");
            // Save account settings
            accountManager.setFavoriteSharingEnable(share_favorites_boolean);
            accountManager.setUserProjectId(upid);
            return true;
        } catch (final Exception e) {
            Log.e(logTag, "exception", e);
        }

        return false;
    }

    // Constants for the authentication
    public static final String POST_PARAM_TYPE = "auth_type";
    /**
     * Sent as auth_type with every login and with every request built through addBasePostParams.
     */
    public static final String POST_PARAM_TYPE_VALUE_FACEBOOK = "facebook-mobile";
    public static final String POST_PARAM_TOKEN = "auth_token";

    /**
     * Adds the stored GC user JSON as the token and the Facebook auth type, the same fields that
     * doGCLogin sends, so subclass requests authenticate the same way.
     */
    protected void addBasePostParams(FormBody.Builder formBuilder) {
        formBuilder.add(POST_PARAM_TOKEN, GOAccountManager.from(this).getGCUserJSON());
        formBuilder.add(POST_PARAM_TYPE, POST_PARAM_TYPE_VALUE_FACEBOOK);

    }
}
