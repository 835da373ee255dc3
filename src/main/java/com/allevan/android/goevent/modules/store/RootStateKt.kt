/*
 * A Gson serializer, built with Kotson, that writes the dirty sub-states into one JSON object.
 */
package com.allevan.android.goevent.modules.store

import com.github.salomonbrys.kotson.jsonSerializer
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer

// Serializes only the sub-states that are marked dirty
val rootStateSerializer: JsonSerializer<RootState> =
    jsonSerializer<RootState> { args ->
        JsonObject().apply {
            // Each sub-state adds its entries to the shared object through serializeTo; a state
            // with no dirty sub-state yields an empty object.
            for (state in args.src.getSyncableStates())
                if (state.isDirty)
                    state.serializeTo(this, args.context)
        }
    }
