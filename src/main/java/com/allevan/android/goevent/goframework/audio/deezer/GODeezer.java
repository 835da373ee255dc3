/*
 * Keeps the Deezer login only in the preferences, so every GODeezer instance shares one session
 * and every call rereads it. connectToDeezerWithAdditionalPermissions builds the authorization
 * url, catches the redirect in the dialog's WebView and hands the token to LoginTask. LoginTask
 * stores it, calls executeRequest on its background thread to read the profile, then notifies the
 * listener on the main thread. executeRequest blocks and adds the stored token while
 * isSessionValid holds. disconnectFromDeezer clears the stored login and cookies and sends the
 * same two broadcasts as a login, with the connect flag false.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app side of Deezer. The user logs in on Deezer's OAuth page (implicit flow) shown in a
 * dialog; the access token it redirects with is kept in the Deezer preferences, with the user's
 * status (0 free, 1 premium, 2 premium+) and first name read from user/me. Requests to the Deezer
 * API carry the token while the session is valid. Login and logout are told to the app with the
 * "deezer_broadcast" local broadcast and the DEEZER_CHANGE_STATUS broadcast.
 */
public class GODeezer {

    public static final String APP_ID = "YOUR_DEEZER_APP_ID";
    public static final String REDIRECT_URI = "deezer-sample-event-2019://login";
    public static final String BROADCAST = "deezer_broadcast";
    /** The login state broadcast the Deezer form pages (DeezerFormHtmlFragment) reload on. */
    public static final String ACTION_CHANGE_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS";
    public static final String EXTRA_CONNECT_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.DEEZER_CONNECT_STATUS";

    private static final String AUTH_URL = "https://connect.deezer.com/oauth/auth.php";
    /**
     * Every request path is appended to this base, so it needs its trailing slash.
     */
    private static final String API_BASE = GOWebServiceUtils.local("https://api.deezer.com/");
    /**
     * Always requested; extra permissions are appended after them, duplicates included.
     */
    private static final String[] DEFAULT_PERMISSIONS = {"basic_access", "email", "offline_access"};

    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_STATUS = DeezerUtils.STATUS;
    private static final String KEY_FIRSTNAME = DeezerUtils.FIRSTNAME;
    /**
     * Not removed by disconnectFromDeezer, so a VIP access outlives logout and a later login.
     */
    private static final String KEY_HAS_VIP = "has_vip";

    /**
     * One client for all instances, so its connection pool is reused across requests.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final Context context;

    public GODeezer(Context context) {
        // The application context is kept so an instance held for long holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static GODeezer from(Context context) {
        return GOUserSession.from(context).getGCDeezer();
    }

    private SecureSharedPreferences preferences() {
        return new SecureSharedPreferences(GOUtils.getDeezer(), context);
    }

    /**
     * A token is kept and has not expired (0: a token that does not expire).
     */
    public boolean isSessionValid() {
        SecureSharedPreferences preferences = preferences();
        String token = preferences.getString(KEY_TOKEN, null);
        long expiration = preferences.getLong(KEY_EXPIRATION, 0);
        // Expiration is an absolute time in ms; e.g. a token stored at time T with expires=3600 is
        // valid until T + 3600000.
        return !TextUtils.isEmpty(token) && (expiration == 0 || expiration > System.currentTimeMillis());
    }

    public void connectToDeezer(Activity activity, AudioServiceConnectionListener listener) {
        connectToDeezerWithAdditionalPermissions(activity, listener, null);
    }

    /**
     * Shows the Deezer login. On success the listener gets the user's infos (DeezerUtils.computeJSONMe,
     * with "status"); on failure or cancel, onError.
     */
    public void connectToDeezerWithAdditionalPermissions(Activity activity, final AudioServiceConnectionListener listener, String[] permissions) {
        // Copied into an ArrayList because the list from Arrays.asList cannot grow.
        List<String> perms = new ArrayList<>(Arrays.asList(DEFAULT_PERMISSIONS));
        if (permissions != null) {
            perms.addAll(Arrays.asList(permissions));
        }
        // response_type=token asks for the implicit flow, where the token comes back in the
        // redirect url rather than a code to exchange.
        String url = Uri.parse(AUTH_URL).buildUpon()
                .appendQueryParameter("app_id", APP_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("perms", TextUtils.join(",", perms))
                .appendQueryParameter("response_type", "token")
                .build().toString();

        final Dialog dialog = new Dialog(activity);
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other url loads in the WebView as usual.
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                // Dismissing, unlike cancelling, does not call the cancel listener, so an error is
                // never reported twice.
                dialog.dismiss();
                // The token comes in the fragment: "#access_token=...&expires=3600".
                Uri values = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
                // The fragment, prefixed with "?", parses as a query, which lets getQueryParameter
                // read access_token and expires.
                String token = values.getQueryParameter(KEY_TOKEN);
                // A redirect without a token is reported as an error.
                if (TextUtils.isEmpty(token)) {
                    notifyError(listener);
                } else {
                    String expires = values.getQueryParameter("expires");
                    // expires is in seconds; a missing value means no expiry, stored as 0.
                    long expiresIn = TextUtils.isEmpty(expires) ? 0 : Long.parseLong(expires);
                    new LoginTask(token, expiresIn, listener).execute();
                }
                // Returning true keeps the WebView from loading the redirect url itself.
                return true;
            }
        });
        dialog.setContentView(webView);
        // Cancelling the dialog, e.g. with Back, reports onError.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                notifyError(listener);
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }

    private static void notifyError(AudioServiceConnectionListener listener) {
        if (listener != null) {
            listener.onError();
        }
    }

    public void disconnectFromDeezer(Context context) {
        preferences().edit()
                .remove(KEY_TOKEN)
                .remove(KEY_EXPIRATION)
                .remove(KEY_STATUS)
                .remove(KEY_FIRSTNAME)
                .apply();
        // Removes all WebView cookies of the app, not only Deezer's, so the next login starts
        // without the earlier web session.
        CookieManager.getInstance().removeAllCookies(null);
        // Two channels: a local broadcast inside the process, and a context broadcast carrying the
        // connect flag.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent(BROADCAST));
        this.context.sendBroadcast(new Intent(ACTION_CHANGE_STATUS).putExtra(EXTRA_CONNECT_STATUS, false));
    }

    /**
     * A Deezer API request, such as "playlist/123/tracks", with its parameters; returns the
     * answer's body. Runs on the calling thread.
     */
    public String executeRequest(String request, Bundle params) throws IOException {
        // HttpUrl.parse returns null for a malformed url, so request must form a valid url with
        // API_BASE.
        HttpUrl.Builder url = HttpUrl.parse(API_BASE + request).newBuilder();
        if (params != null) {
            // Each value is turned into text with String.valueOf, so a null value is sent as
            // "null".
            for (String key : params.keySet()) {
                url.addQueryParameter(key, String.valueOf(params.get(key)));
            }
        }
        // Without a valid session the request is sent without a token rather than failing.
        if (isSessionValid()) {
            url.addQueryParameter(KEY_TOKEN, preferences().getString(KEY_TOKEN, ""));
        }
        // execute() blocks, so callers such as LoginTask run this off the main thread.
        Response response = httpClient.newCall(new Request.Builder().url(url.build()).build()).execute();
        try {
            // Non-2xx answers become an IOException carrying the status code.
            if (!response.isSuccessful()) {
                throw new IOException("Deezer error " + response.code() + " on " + request);
            }
            return response.body().string();
        } finally {
            // Closing in finally frees the connection on both the error and the success path.
            response.close();
        }
    }

    /**
     * Eligible to the VIP lounge: a logged premium user who has no VIP yet.
     */
    public boolean isUserEligibleVip() {
        SecureSharedPreferences preferences = preferences();
        // Status 1 (premium) or 2 (premium+) counts; 0 or no stored status does not.
        return isSessionValid() && preferences.getInt(KEY_STATUS, 0) >= 1 && !preferences.getBoolean(KEY_HAS_VIP, false);
    }

    /**
     * The user won the VIP lounge access (the lounge form was sent).
     */
    public void setUserStatusHasVip() {
        preferences().edit().putBoolean(KEY_HAS_VIP, true).apply();
    }

    /**
     * Keeps the token, then reads the user's infos.
     */
    private class LoginTask extends AsyncTask<Void, Void, Bundle> {

        private final String token;
        private final long expiresIn;
        private final AudioServiceConnectionListener listener;

        LoginTask(String token, long expiresIn, AudioServiceConnectionListener listener) {
            this.token = token;
            this.expiresIn = expiresIn;
            this.listener = listener;
        }

        @Override
        protected Bundle doInBackground(Void... voids) {
            // The token is stored first because executeRequest reads it back to authenticate
            // user/me; commit() writes it at once on this background thread, and expires in
            // seconds becomes an absolute time, e.g. 3600 gives now + 3600000 ms.
            preferences().edit()
                    .putString(KEY_TOKEN, token)
                    .putLong(KEY_EXPIRATION, expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000L)
                    .commit();
            // Any failure, whether network, non-2xx or bad JSON, ends in null and so in onError.
            try {
                Bundle user = DeezerUtils.computeJSONMe(new JSONObject(executeRequest(DeezerUtils.getDeezerMeUrl(), null)));
                // Status and first name are kept for isUserEligibleVip and for other readers of
                // these preferences.
                preferences().edit()
                        .putInt(KEY_STATUS, user.getInt(KEY_STATUS, 0))
                        .putString(KEY_FIRSTNAME, user.getString(KEY_FIRSTNAME, ""))
                        .commit();
                return user;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bundle user) {
            // Runs on the main thread; null means the profile could not be read.
            if (user == null) {
                notifyError(listener);
                return;
            }
            // The metrics event and broadcasts are sent only after the whole login succeeded.
            GOMetricsManager.from(context).sendEvent("user_deezer", "login", null, null);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST));
            context.sendBroadcast(new Intent(ACTION_CHANGE_STATUS).putExtra(EXTRA_CONNECT_STATUS, true));
            if (listener != null) {
                listener.onComplete(user);
            }
        }
    }
}
