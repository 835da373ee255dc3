/*
 * Declares the dirty flag and serialization hook shared by the syncable sub-states, and lists them
 * on RootState.
 */
package com.allevan.android.goevent.modules.store

import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

/**
 * A sub-state of the root state that is sent upstream: goeventReducer sets isDirty when it changes,
 * CleanSyncable clears it, and rootStateSerializer writes the dirty ones through serializeTo.
 */
abstract class SyncableStateType {

    /**
     * isDirty is declared outside the data-class constructors, so it plays no part in equals, and
     * a copy() starts with it false.
     */
    var isDirty: Boolean = false

    abstract fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject
}

/**
 * The sub-states of the root state, always in the same order, so two states can be zipped.
 */
fun RootState.getSyncableStates(): List<SyncableStateType> =
        listOf(infoState, favoritesState, settingsState, customState)

/**
 * Clears the flags in place on the existing sub-state objects; no new RootState is made.
 */
fun RootState.clean() {
    for (state in getSyncableStates()) {
        state.isDirty = false
    }
}
