/*
 * Describes the app build, the carrier and the device as syncable state, then flattens these into
 * string properties on a JSON object. The version fields and the carrier start out null and can
 * change later. The platform, manufacturer and profile fields are fixed at construction, and the
 * manufacturer is read from the Android build info.
 */
package com.allevan.android.goevent.modules.store.substate

import android.os.Build

import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.allevan.android.goevent.modules.store.SyncableStateKey
import com.allevan.android.goevent.modules.store.SyncableStateType

data class InfoState(
        var versionName: String? = null,
        var versionCode: Int? = null,
        var carrier: String? = null,
        val platform: String = "android",
        val manufacturer: String = Build.MANUFACTURER,
        val gender: String = "unknown",
        val ageRange: String = "unknown"
) : SyncableStateType()  {
    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject = jsonObject.apply {
        // Both version parts are interpolated as they are, so name 3.1 with code 42 yields
        // "3.1(42)" and an unset part prints as "null".
        jsonObject.addProperty(SyncableStateKey.APP_VERSION.value, "${versionName}(${versionCode})")
        // A missing carrier falls back to "unknown", the same text the gender and age defaults
        // use.
        jsonObject.addProperty(SyncableStateKey.CARRIER.value, carrier ?: "unknown")
        jsonObject.addProperty(SyncableStateKey.PLATFORM.value, platform)
        jsonObject.addProperty(SyncableStateKey.DEVICE_MANUFACTURER.value, manufacturer)
        jsonObject.addProperty(SyncableStateKey.GENDER.value, gender)
        jsonObject.addProperty(SyncableStateKey.AGE_RANGE.value, ageRange)
    }
}
