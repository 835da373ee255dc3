/*
 * Runs push registration calls off the main thread. Callers start the service with
 * newRegisterIntent or newUnregisterIntent, and onHandleIntent dispatches by action. register and
 * unregister each mark an in-progress state, post the form through post, and on success store or
 * remove the token and language and reset their backoff. On failure they set the state back, and
 * scheduleRetry arms an alarm that resends the same intent. The token, state, language and
 * backoffs live in MessagingRegistrationHelper's preferences; the device id and push target are
 * read from the app's main preferences.
 */
package com.allevan.android.goevent.goframework.firebase.messaging

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.goframework.util.GOPushTargetHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import okhttp3.FormBody
import okhttp3.Request
import java.io.IOException

/**
 * Registers the device's Firebase token for the app's pushes on the back end
 * (PUSH_API_REGISTER_PATH), or unregisters it (PUSH_API_UNREGISTER_PATH), with a form POST of
 * token, language, lang_code, device_id, app_version, target and platform. The state goes through
 * MessagingRegistrationHelper's STATE_* in the messaging prefs; a failed call is retried by an
 * alarm, after a delay that doubles each time (registering_backoff / unregistering_backoff).
 */
class GOMessagingRegistrationService : IntentService("GOMessagingRegistrationService") {

    override fun onHandleIntent(intent: Intent?) {
        // IntentService handles one intent at a time on a worker thread, so a register and an
        // unregister never overlap and the blocking network call is allowed. A null or unknown
        // action does nothing.
        when (intent?.action) {
            ACTION_REGISTER -> register(intent.getStringExtra(EXTRA_TOKEN))
            ACTION_UNREGISTER -> unregister()
        }
    }

    private fun register(newToken: String?) {
        val preferences = MessagingRegistrationHelper.getPreferences(this)
        // An empty extra falls back to the stored registered token, so a register intent without a
        // token re-sends the last registered one.
        val token = if (TextUtils.isEmpty(newToken)) preferences.getString(GOUtils.getMessagingRegistrationIdKey(), null) else newToken
        // With neither token, nothing is sent and the state is left unchanged.
        if (TextUtils.isEmpty(token)) {
            return
        }
        val language = GOLocaleManager.from(this).getLanguage()
        // Set before the call, so the stored state shows a call in flight.
        preferences.edit().putInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_REGISTERING).apply()

        if (post(GOWebServiceUtils.PUSH_API_REGISTER_PATH, token!!, language)) {
            // The backoff is removed so the next failure starts again from 30 seconds.
            preferences.edit()
                    .putInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_REGISTERED)
                    .putString(GOUtils.getMessagingRegistrationIdKey(), token)
                    .putInt(GOUtils.getMessagingRegistrationLangKey(), language)
                    .remove(GOUtils.getMessagingRegisteringBackoffKey())
                    .apply()
        } else {
            preferences.edit().putInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_UNREGISTERED).apply()
            // The retry intent carries the token itself, even when it came from the preferences.
            scheduleRetry(newRegisterIntent(this, token), GOUtils.getMessagingRegisteringBackoffKey())
        }
    }

    private fun unregister() {
        val preferences = MessagingRegistrationHelper.getPreferences(this)
        val token = preferences.getString(GOUtils.getMessagingRegistrationIdKey(), null)
        if (TextUtils.isEmpty(token)) {
            // Nothing to unregister: the state goes straight to unregistered, with no call and no
            // retry.
            preferences.edit().putInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_UNREGISTERED).apply()
            return
        }
        // Kept so that a failed unregister restores it, STATE_REGISTERED for example, instead of
        // leaving STATE_UNREGISTERING behind.
        val previousState = preferences.getInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_UNREGISTERED)
        preferences.edit().putInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_UNREGISTERING).apply()

        if (post(GOWebServiceUtils.PUSH_API_UNREGISTER_PATH, token!!, GOLocaleManager.from(this).getLanguage())) {
            // Removing the id means a later register intent without a token has nothing to send.
            preferences.edit()
                    .putInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_UNREGISTERED)
                    .remove(GOUtils.getMessagingRegistrationIdKey())
                    .remove(GOUtils.getMessagingRegistrationLangKey())
                    .remove(GOUtils.getMessagingUnregisteringBackoffKey())
                    .apply()
        } else {
            preferences.edit().putInt(GOUtils.getMessagingRegistrationStateKey(), previousState).apply()
            scheduleRetry(newUnregisterIntent(this), GOUtils.getMessagingUnregisteringBackoffKey())
        }
    }

    /** True when the back end accepted the call. */
    private fun post(url: String, token: String, language: Int): Boolean {
        // The device id and push target come from the main app preferences, not the messaging
        // ones. A missing user id is sent as an empty device_id, and a missing target as the ALL
        // value.
        val appPreferences = SecureSharedPreferences(GOUtils.SHARED_PREFS, this)
        val body = FormBody.Builder()
                .add("token", token)
                .add("language", language.toString())
                .add("lang_code", GOLocaleManager.from(this).getLanguageStringCode())
                .add("device_id", appPreferences.getString(GOUtils.getGcUserIdKey(), "") ?: "")
                .add("app_version", GOAppInfo.getProjectVersionName(this))
                .add("target", appPreferences.getInt(GOUtils.getPushTargetKey(), GOPushTargetHelper.PushTargetEnum.ALL.targetValue).toString())
                .add("platform", "android")
                .build()
        // Any non-2xx answer gives false, and use closes the response. Only IOException is caught
        // here.
        return try {
            GCSyncService.getHttpClient(this).newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                response.isSuccessful
            }
        } catch (e: IOException) {
            Log.e(TAG, "Push registration call failed: $url", e)
            false
        }
    }

    private fun scheduleRetry(intent: Intent, backoffKey: String) {
        val preferences = MessagingRegistrationHelper.getPreferences(this)
        // The wait used now is the stored value; the doubled value, capped at MAX_BACKOFF, is
        // saved for the next failure. Waits run 30 s, 60 s, 120 s and so on up to 1920 s; the next
        // doubling, 3840 s, is capped, so every later wait is 3600 s.
        val backoff = preferences.getLong(backoffKey, INITIAL_BACKOFF)
        preferences.edit().putLong(backoffKey, Math.min(backoff * 2, MAX_BACKOFF)).apply()

        // The same PendingIntent GoeventApplication.initMessaging asks for (flags 0) to cancel the
        // retry: flags other than FLAG_UPDATE_CURRENT are part of its identity, so FLAG_IMMUTABLE
        // would leave the retry alarm. FLAG_UPDATE_CURRENT puts this token in place of the one an
        // earlier PendingIntent carries.
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC does not wake the device, so a retry that falls due while it sleeps runs when it
        // next wakes. Register and unregister intents differ by action, so both retries can be
        // pending at once despite sharing request code 0.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + backoff,
                PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
    }

    companion object {
        private const val TAG = "GOMessagingRegistration"
        private const val ACTION_REGISTER = "com.allevan.android.goevent.goframework.firebase.messaging.action.REGISTER"
        private const val ACTION_UNREGISTER = "com.allevan.android.goevent.goframework.firebase.messaging.action.UNREGISTER"
        private const val EXTRA_TOKEN = "com.allevan.android.goevent.goframework.firebase.messaging.extra.TOKEN"
        /**
         * Retry delays in milliseconds: 30 seconds at first, one hour at most.
         */
        private const val INITIAL_BACKOFF = 30 * 1000L
        private const val MAX_BACKOFF = 60 * 60 * 1000L

        /**
         * Also serves as the retry intent, so a retried register always carries its token.
         */
        fun newRegisterIntent(context: Context, token: String): Intent =
                Intent(context, GOMessagingRegistrationService::class.java)
                        .setAction(ACTION_REGISTER)
                        .putExtra(EXTRA_TOKEN, token)

        fun newUnregisterIntent(context: Context): Intent =
                Intent(context, GOMessagingRegistrationService::class.java)
                        .setAction(ACTION_UNREGISTER)
    }
}
