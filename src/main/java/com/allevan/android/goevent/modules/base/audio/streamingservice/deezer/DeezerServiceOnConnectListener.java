/*
 * Click handler that starts Deezer login through GOUserSession's Deezer object, with a dialog
 * listener that records the result. The activity and the listener's context are held through weak
 * references, so a click after the activity is collected does nothing. On completion the login
 * status is saved in secure preferences and a metric is sent before the values are passed on;
 * exceptions and errors both become onError, and a cancel is dropped.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.deezer.sdk.network.connect.event.DialogListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;

import java.lang.ref.WeakReference;

public class DeezerServiceOnConnectListener implements View.OnClickListener {

    private WeakReference<FragmentActivity> activityRef;

    private LoginDialogListener dialogListener;

    public DeezerServiceOnConnectListener(FragmentActivity activity, AudioServiceConnectionListener connectionListener) {
        activityRef = new WeakReference<FragmentActivity>(activity);
        // The listener keeps the application context rather than the activity, so it does not hold
        // the activity while the login dialog is open.
        dialogListener = new LoginDialogListener(activity.getApplicationContext(), connectionListener);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity context = activityRef.get();
        if (context != null) {
            GOUserSession.from(context).getGCDeezer().connectToDeezer(context, dialogListener);
        }
    }

    private class LoginDialogListener implements DialogListener, AudioServiceConnectionListener {

        private WeakReference<Context> contextRef;
        private AudioServiceConnectionListener connectionListener;

        public LoginDialogListener(Context context, AudioServiceConnectionListener connectionListener) {
            contextRef = new WeakReference<Context>(context);
            this.connectionListener = connectionListener;
        }

        @Override
        public void onComplete(Bundle values) {
            final Context context = contextRef.get();
            if (context != null) {
                // getInt returns 0 when the bundle has no "status" entry, and that 0 is what gets
                // stored.
                int status = values.getInt("status");
                SecureSharedPreferences preferences = new SecureSharedPreferences(GOUtils.getDeezer(), context);
                preferences.edit()
                        .putInt("status", status)
                        .apply();
                GOMetricsManager.from(context).sendEvent("user_deezer", "login", null, null);
            }
            // Forwarded even when the context is gone, so the caller learns of completion although
            // nothing was saved.
            connectionListener.onComplete(values);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onException(Exception e) {
            // The exception itself is dropped; the caller only sees onError.
            connectionListener.onError();
        }

        @Override
        public void onError() {
            connectionListener.onError();
        }

    }
}
