/*
 * Builds a single StoreManager whose ReKotlin store starts from the reducer's defaults. It then
 * replays the saved root state as a Restore action and stamps the running build's version. Callers
 * call persist() to write the whole state as JSON into the secure preferences. When any sub-state
 * is flagged dirty, persist() also PUTs a JSON body to the user-state endpoint. When the server
 * answers with success, CleanSyncable is dispatched on the main thread to clear the flags.
 */
package com.allevan.android.goevent.modules.store

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.rekotlin.Store
import java.io.IOException

/**
 * Owns the app's store: goeventReducer with the logging middlewares, started from the root state
 * saved under GOUtils.getRootStateKey() and saved back there by persist(), which also sends the
 * dirty sub-states to the user-state API.
 */
class StoreManager private constructor(context: Context) {

    /**
     * The application context is used, so the long-lived instance does not hold on to the screen
     * that first created it.
     */
    private val preferences = SecureSharedPreferences(GOUtils.SHARED_PREFS, context.applicationContext)
    private val gson = Gson()
    private val httpClient = GCSyncService.getHttpClient(context)

    /**
     * No initial state is given, so the reducer builds the starting state before Restore and
     * SetVersion are applied.
     */
    val store: Store<RootState> = Store(
            ::goeventReducer,
            null,
            listOf(actionLoggingMiddleware, stateLoggingMiddleware)
    )

    /**
     * Restore comes first, so the version saved with the old state is then overwritten by the
     * version of the build that is running.
     */
    init {
        restoredState()?.let { store.dispatch(Restore(it)) }
        store.dispatch(SetVersion(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE))
    }

    private fun restoredState(): RootState? {
        // With nothing saved yet, no Restore is dispatched and the store keeps the reducer's
        // defaults.
        val json = preferences.getString(GOUtils.getRootStateKey(), null) ?: return null
        return try {
            gson.fromJson(json, RootState::class.java)
        } catch (e: JsonParseException) {
            // Saved JSON that Gson cannot parse is logged and ignored, so the app starts from
            // defaults instead of failing.
            Log.w(logTag, "Saved root state could not be read", e)
            null
        }
    }

    fun persist() {
        // Before the store has any state, nothing is saved or sent.
        val state = store.state ?: return
        // The full state is written on every call, even when nothing is dirty; apply() commits it
        // to disk in the background.
        preferences.edit().putString(GOUtils.getRootStateKey(), gson.toJson(state)).apply()
        // Only a dirty sub-state triggers a request, so repeated persist() calls with no changes
        // cause no network traffic.
        if (state.getSyncableStates().any { it.isDirty })
            sync(state)
    }

    /** Sends the dirty sub-states in the background; CleanSyncable once the server took them. */
    private fun sync(state: RootState) {
        // A separate Gson with rootStateSerializer is used here, while persist() saves with the
        // plain Gson that writes every field.
        val json = GsonBuilder().registerTypeAdapter(RootState::class.java, rootStateSerializer).create().toJson(state)
        // The format string takes the application id and then the GC user id saved in the
        // preferences.
        val url = String.format(GOWebServiceUtils.USER_STATE_ENDPOINT, BuildConfig.APPLICATION_ID,
                preferences.getString(GOUtils.getGcUserIdKey(), ""))
        val request = Request.Builder().url(url).put(RequestBody.create(MediaType.parse("application/json"), json)).build()
        // enqueue runs the request and its callbacks on an OkHttp thread, not on the caller's
        // thread.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // After a failure the dirty flags are left set, so the next persist() sends the
                // state again.
                Log.w(logTag, "User state not sent", e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use() closes the response whether or not it succeeded; a non-success code also
                // leaves the flags dirty.
                response.use {
                    if (it.isSuccessful)
                        // The dispatch is posted to the main looper so that the store is updated
                        // on the main thread.
                        Handler(Looper.getMainLooper()).post { store.dispatch(CleanSyncable()) }
                }
            }
        })
    }

    companion object {
        private const val logTag = "StoreManager"

        private var instance: StoreManager? = null

        /**
         * The context from the first call builds the instance; contexts passed in later calls are
         * ignored.
         */
        fun from(context: Context): StoreManager {
            if (instance == null)
                instance = StoreManager(context)
            return instance!!
        }
    }
}
