/*
 * Holds free-form string key/value pairs as syncable state. It writes them into a caller-supplied
 * JSON object under a single key.
 */
package com.allevan.android.goevent.modules.store.substate

import com.github.salomonbrys.kotson.addProperty
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.allevan.android.goevent.modules.store.SyncableStateKey
import com.allevan.android.goevent.modules.store.SyncableStateType

data class CustomState(
        val custom: MutableMap<String, String> = HashMap()
) : SyncableStateType()  {
    /**
     * The map goes through the Gson context, so it becomes one nested JSON object under the CUSTOM
     * key.
     */
    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject =
            jsonObject.apply { addProperty(SyncableStateKey.CUSTOM.value, custom, context) }
}
