/*
 * Reports which Facebook-based features are switched on, with each feature reading its own flag
 * from a different manager. Every isActive call queries its manager afresh, while
 * sharingFeatureIsActive is captured once when the helper is built.
 */
package com.allevan.android.goevent.goframework.facebook

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager

class FacebookConfigHelper(val context: Context?) {

    var sharingFeatureIsActive = FacebookFeatures.FAV_SHARING.isActive(context)

    enum class FacebookFeatures(val keyId: Int) {
        FAV_SHARING(106906),
        MUSIC_RECOMMENDER(106907),
        FRIEND_FINDER(106908),
        WEB_SYNC(106909);

        fun text(context: Context?): String {
            return GOTextManager.from(context).getString(keyId)
        }

        fun isActive(context: Context?): Boolean {
            return when (this) {
                FAV_SHARING -> GOAccountManager.from(context).isFavoriteSharingActivated
                // The music recommender is never reported active, so it never counts toward the
                // two checks below.
                MUSIC_RECOMMENDER -> false
                FRIEND_FINDER -> GOMapManager.from(context).hasMapWithFriendFinder()
                WEB_SYNC -> GOConfigManager.from(context).getBoolean("web_deployed")
            }
        }
    }

    fun hasMultipleFacebookBasedFeature(): Boolean {
        // True only when two or more features are on; for example, favourite sharing plus web sync
        // gives a count of 2.
        return FacebookFeatures.values().count { it.isActive(context) } > 1
    }

    fun hasAtLeastOneFacebookBasedFeature(): Boolean {
        return FacebookFeatures.values().any { it.isActive(context) }
    }
}
