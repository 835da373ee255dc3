/*
 * Tracks favorite artists and favorite shows as two mutable sets of integers. It writes both sets
 * as syncable state into a caller-supplied JSON object.
 */
package com.allevan.android.goevent.modules.store.substate

import com.github.salomonbrys.kotson.addProperty
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.allevan.android.goevent.modules.store.SyncableStateKey
import com.allevan.android.goevent.modules.store.SyncableStateType

data class FavoriteState(
        val favoriteArtists: MutableSet<Int> = HashSet(),
        val favoriteShows: MutableSet<Int> = HashSet()

) : SyncableStateType() {
    /**
     * This adds to the given object and returns it. Each set goes through the Gson context and
     * becomes a JSON array, so an empty set still writes an empty array.
     */
    override fun serializeTo(jsonObject: JsonObject, context: JsonSerializationContext): JsonObject =
            jsonObject.apply {
                addProperty(SyncableStateKey.FAVORITE_ARTISTS.value, favoriteArtists, context)
                addProperty(SyncableStateKey.FAVORITE_SHOWS.value, favoriteShows, context)
            }
}
