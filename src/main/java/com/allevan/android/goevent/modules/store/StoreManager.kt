package com.allevan.android.goevent.modules.store

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import org.rekotlin.Store

/**
 * Owns the app's store: goeventReducer with the logging middlewares, started from the root state
 * saved under GOUtils.getRootStateKey() and saved back there by persist().
 */
class StoreManager private constructor(context: Context) {

    private val preferences = SecureSharedPreferences(GOUtils.SHARED_PREFS, context.applicationContext)
    private val gson = Gson()

    val store: Store<RootState> = Store(
            ::goeventReducer,
            null,
            listOf(actionLoggingMiddleware, stateLoggingMiddleware)
    )

    init {
        restoredState()?.let { store.dispatch(Restore(it)) }
        store.dispatch(SetVersion(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE))
    }

    private fun restoredState(): RootState? {
        val json = preferences.getString(GOUtils.getRootStateKey(), null) ?: return null
        return try {
            gson.fromJson(json, RootState::class.java)
        } catch (e: JsonParseException) {
            Log.w(logTag, "Saved root state could not be read", e)
            null
        }
    }

    fun persist() {
        val state = store.state ?: return
        preferences.edit().putString(GOUtils.getRootStateKey(), gson.toJson(state)).apply()
    }

    companion object {
        private const val logTag = "StoreManager"

        private var instance: StoreManager? = null

        fun from(context: Context): StoreManager {
            if (instance == null)
                instance = StoreManager(context)
            return instance!!
        }
    }
}
