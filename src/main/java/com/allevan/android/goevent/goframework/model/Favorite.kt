/*
 * Identifies a favorited object by its id and type code, serialized by Gson as object_id and
 * object_type. Equality and hash code both use exactly this pair, so matching favorites collapse
 * in sets and maps.
 */
package com.allevan.android.goevent.goframework.model

import com.google.gson.annotations.SerializedName
import com.kontakt.sdk.android.common.util.HashCodeBuilder
import java.io.Serializable

class Favorite(@SerializedName("object_id")
               var objectId: Int,
               @SerializedName("object_type")
               var objectType: Int) : Serializable {

    override fun hashCode(): Int {
        return HashCodeBuilder.init()
                .append(objectId)
                .append(objectType)
                .toHashCode()
    }

    override fun equals(other: Any?): Boolean {
        // as? yields null for a null or non-Favorite argument, so equals returns false for it.
        val otherFavorite = other as? Favorite
        return otherFavorite != null && this.objectId == otherFavorite.objectId && this.objectType == otherFavorite.objectType
    }
}
