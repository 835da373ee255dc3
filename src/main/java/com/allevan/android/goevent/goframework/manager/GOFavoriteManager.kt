/*
 * Keeps the user's favorite events, shows, artists and performances as sets of decimal id strings
 * in SharedPreferences, and an index of which friends favorited which objects, built from a stored
 * JSON blob. Reads go through copies of the in-memory sets. Writes go through an Editor, which
 * snapshots the sets its flags allow, changes pending copies, and on commit persists only the
 * changed categories, swaps them into the manager and notifies listeners. Each user edit also
 * reaches the account manager, metrics and the store. In Show mode, an OTA local broadcast
 * rebuilds the show-row map and the friends index from the stored JSON.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.gcframework.util.GCSoundUtils
import com.allevan.android.goevent.goframework.model.Favorite
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.goframework.model.FriendList
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.store.AddFavorite
import com.allevan.android.goevent.modules.store.ClearFavorite
import com.allevan.android.goevent.modules.store.RemoveFavorite
import com.allevan.android.goevent.modules.store.StoreManager
import java.util.Locale

/**
 * The constructor is private, so instances come only from from(), which passes just a context;
 * favoriteFlags is therefore FLAGS_ALL there, and every Editor snapshots all four categories.
 */
class GOFavoriteManager private constructor(context: Context, private val favoriteFlags: Int = FLAGS_ALL) : GOManager {

    override fun flush(context: Context) {}

    // region Properties
    private val appContext: Context = context.applicationContext

    /**
     * Committed favorites per category; assigned at the end of init from preferences and later
     * replaced wholesale by Editor.commit with the editor's own pending set.
     */
    private var favoriteShows: MutableSet<String>
    private var favoriteArtists: MutableSet<String>
    private var favoriteEvents: MutableSet<String>
    private var favoritePerformances: MutableSet<String>

    /**
     * Each getter returns a fresh copy, so an Editor's snapshot or a caller's set is not affected
     * by later changes to the backing set.
     */
    val performances: Set<String>
        get() = favoritePerformances.toSet()

    val shows: Set<String>
        get() = favoriteShows.toSet()

    val artists: Set<String>
        get() = favoriteArtists.toSet()

    val events: Set<String>
        get() = favoriteEvents.toSet()

    /**
     * Holds the four comma-joined id lists under the *_FAVORITES keys and the raw friends JSON
     * under FRIENDS_FAVORITES_PREF_KEY.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(GOUtils.getFavoriteKey(), Context.MODE_PRIVATE)

    /**
     * Lookups in getObjectFavoritedByFriends build a new Favorite key, so a hit requires Favorite
     * to compare by its id and type.
     */
    private val favoritesByFriends = HashMap<Favorite, MutableSet<Friend>>()

    // Maps a show row id to the favorite of the object that show refers to
    private var showObjectsMap = HashMap<Int, Favorite>()
    // endregion

    private val favoriteListeners = ArrayList<FavoriteListener>()
    /**
     * Plain lists: a listener added twice is notified twice, and listeners are called in the order
     * they were added.
     */
    private val userFavoriteListeners = ArrayList<UserFavoriteListener>()

    // region Initialization
    init {
        // Kotlin runs initializers in declaration order, so appContext, preferences and
        // showObjectsMap are ready here, while the favorite sets are assigned only below; the ""
        // default means a missing key skips JSON parsing but still loads the show map.
        val friendsFavoritesJson = preferences.getString(FRIENDS_FAVORITES_PREF_KEY, "")
        parseFriendsFavorites(friendsFavoritesJson!!)

        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // Registered once per instance. An intent without the OTA_TYPE extra reads as -1 and is
        // ignored.
        localBroadcastManager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only OTA broadcasts with type 0 in Show mode rebuild the show map, because show
                // row ids may now point to different objects. favoritesByFriends is cleared here,
                // so only keys mapped after the update remain.
                val isOtaData = intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1) == 0
                if (isOtaData && Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                    showObjectsMap.clear()
                    favoritesByFriends.clear()
                    parseFriendsFavorites(preferences.getString(FRIENDS_FAVORITES_PREF_KEY, "")!!)
                }
            }
        }, IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"))

        // A missing key or an empty stored string yields an empty set for that category.
        favoriteShows = loadFavoriteSet(SHOWS_FAVORITES)
        favoriteArtists = loadFavoriteSet(ARTISTS_FAVORITES)
        favoriteEvents = loadFavoriteSet(EVENTS_FAVORITES)
        favoritePerformances = loadFavoriteSet(PERFORMANCES_FAVORITES)
    }
    // endregion

    // region Getters
    fun isFavoriteShow(showId: Int): Boolean {
        // Scans a copy of the set and parses each entry, so the cost grows with the number of
        // favorites.
        return containsFavoriteId(shows, showId)
    }

    fun isFavoriteArtist(artistId: Int): Boolean {
        return containsFavoriteId(artists, artistId)
    }

    fun isFavoriteEvent(eventId: Int): Boolean {
        return containsFavoriteId(events, eventId)
    }

    /**
     * Type codes here are 0 event, 1 show and 2 artist. Type 3, which the Editor stores as a
     * performance, and any other value return false.
     */
    fun isFavoriteBaseObject(type: Int, objectId: Int): Boolean {
        when (type) {
            0 -> return isFavoriteEvent(objectId)
            1 -> return isFavoriteShow(objectId)
            2 -> return isFavoriteArtist(objectId)
        }
        return false
    }

    /**
     * Returns null when no friend favorited the object. In Show mode, friends' show favorites are
     * stored under the object the show row refers to, so callers must query with that object's
     * type and id.
     */
    fun getObjectFavoritedByFriends(objectType: Int, objectId: Int): Set<Friend>? {
        return favoritesByFriends[Favorite(objectId, objectType)]
    }
    // endregion

    fun friendsFavoritesReceived(friendsFavoritesJson: String) {
        // The raw JSON is stored first, so the OTA receiver and the next start re-parse the same
        // text. The clear is needed because parsing only adds to the index.
        preferences.edit().putString(FRIENDS_FAVORITES_PREF_KEY, friendsFavoritesJson).apply()
        favoritesByFriends.clear()
        parseFriendsFavorites(friendsFavoritesJson)
    }

    /**
     * Only Show mode reloads showObjectsMap. Existing entries are overwritten by row id but not
     * removed here; only the OTA receiver clears the map.
     */
    private fun parseFriendsFavorites(friendsFavoritesJson: String) {
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
            loadShowObjectsMap()
        }
        if (!TextUtils.isEmpty(friendsFavoritesJson)) {
            val friendWithFav = Gson().fromJson(friendsFavoritesJson, FriendList::class.java)
            // Sharing is enabled when the field is absent or "1"; for example "0" disables it.
            GOAccountManager.from(appContext).setFavoriteSharingEnable(friendWithFav.shareFavorites == null || friendWithFav.shareFavorites == "1")
            for (friend in friendWithFav.friends) {
                val favorites = friend.favorites
                if (favorites != null) {
                    for (favorite in favorites) {
                        // Example: a friend's favorite (objectId 7, type SHOW), where Shows row
                        // _id 7 has object_id 42 and object_type 0, is indexed under Favorite(42,
                        // 0). A show id with no row stays keyed as the show itself.
                        val showObjectIsFound = Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show && showObjectsMap.containsKey(favorite.objectId) && favorite.objectType == GOUtils.BaseType.SHOW
                        val finalFavorite = if (showObjectIsFound) showObjectsMap[favorite.objectId]!! else favorite
                        val friends = favoritesByFriends[finalFavorite]
                        // The existing set is copied into a new one and the map entry is
                        // reassigned. Repeated favorites by the same friend collapse to one entry
                        // only if Friend instances compare equal.
                        val friendsOfFavorite = if (friends != null) friends.toMutableSet() else HashSet()
                        friendsOfFavorite.add(friend)
                        favoritesByFriends[finalFavorite] = friendsOfFavorite
                    }
                }
            }
        }
    }


    private fun loadShowObjectsMap() {
        // A null cursor skips the whole block. Columns are read by index, so they must stay in the
        // SELECT order _id, object_id, object_type.
        GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(appContext).database, "SELECT _id, object_id, object_type FROM Shows")?.apply {
            while (moveToNext()) {
                showObjectsMap[getInt(0)] = Favorite(getInt(1), getInt(2))
            }
            close()
        }
    }

    // region Favorite editing

    /**
     * @return An object allowing to edit user's favorites
     */
    fun edit(): Editor {
        return Editor(this)
    }

    /**
     * Example: "3,5," splits to "3", "5", "" and dropLastWhile removes the trailing empty string,
     * giving {"3","5"}. An inner empty like "3,,5" keeps "", which containsFavoriteId later treats
     * as non-matching.
     */
    private fun loadFavoriteSet(key: String): MutableSet<String> {
        val flatMap: String? = preferences.getString(key, null)
        val set = HashSet<String>()
        if (flatMap == null || flatMap.isEmpty()) {
            return set
        }
        set.addAll(flatMap.split(SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() })
        return set
    }
    // endregion

    interface FavoriteListener {
        /**
         * added actually carries commit's hasLocalNeedUpdate: true only when the committed total
         * grew.
         */
        fun onFavoriteChanged(added: Boolean)
    }

    interface UserFavoriteListener {
        fun onUserAddedAFavorite()
    }

    /**
     * A class to edit user's favorites
     *
     * @param manager The parent `GOFavoriteManager` instance
     */
    class Editor(private val manager: GOFavoriteManager) {
        /**
         * The pending sets start as copies of the committed sets for the categories allowed by the
         * manager's flags. Every add and remove changes only these sets until commit.
         */
        private val pendingShows = HashSet<String>()
        private val pendingArtists = HashSet<String>()
        private val pendingEvents = HashSet<String>()
        private val pendingPerformances = HashSet<String>()

        /**
         * commit compares pending to these snapshots by set equality. A category outside the flags
         * starts empty on both sides, so adding to it and committing replaces the stored list with
         * only the new ids.
         */
        private var originalPerformances: Set<String> = HashSet()
        private var originalShows: Set<String> = HashSet()
        private var originalArtists: Set<String> = HashSet()
        private var originalEvents: Set<String> = HashSet()

        init {
            if ((manager.favoriteFlags and FLAG_PERFORMANCES) != 0) {
                pendingPerformances.addAll(manager.performances)
                originalPerformances = manager.performances
            }
            if ((manager.favoriteFlags and FLAG_SHOWS) != 0) {
                pendingShows.addAll(manager.shows)
                originalShows = manager.shows
            }
            if ((manager.favoriteFlags and FLAG_ARTISTS) != 0) {
                pendingArtists.addAll(manager.artists)
                originalArtists = manager.artists
            }
            if ((manager.favoriteFlags and FLAG_EVENTS) != 0) {
                pendingEvents.addAll(manager.events)
                originalEvents = manager.events
            }
        }

        /**
         * Types 1 and 2 also dispatch AddFavorite to the store; types 0 and 3 do not. Any other
         * type changes nothing and notifies nobody. User listeners fire before commit, so at that
         * point the manager's sets still lack the new id.
         */
        fun addBaseObject(title: String?, type: Int, id: Int): Editor {
            when (type) {
                0, 3 -> addFavorite(title, type, id)
                1, 2 -> {
                    addFavorite(title, type, id)
                    StoreManager.from(manager.appContext).store.dispatch(AddFavorite(id, type))
                }
            }
            if (type in listOf(2, 0, 3, 1)) {
                manager.notifyUserFavoriteListeners()
            }
            return this
        }

        /**
         * Plays no sound and skips account, metrics and user listeners. An unknown type adds to a
         * throwaway set. The id only reaches the manager once commit runs.
         */
        fun addSynchedBaseObject(type: Int, id: Int) {
            val itemsList = when (type) {
                0 -> pendingEvents
                1 -> {
                    StoreManager.from(manager.appContext).store.dispatch(AddFavorite(id, type))
                    pendingShows
                }
                2 ->{
                    StoreManager.from(manager.appContext).store.dispatch(AddFavorite(id, type))
                    pendingArtists
                }
                3 -> pendingPerformances
                else -> HashSet()
            }
            itemsList.add(id.toString())
        }

        /**
         * Unlike adding, removal never notifies user listeners. Types 1 and 2 also dispatch
         * RemoveFavorite.
         */
        fun removeBaseObject(title: String?, type: Int, id: Int): Editor {
            when (type) {
                0, 3 ->
                    removeFavorite(title, type, id)
                1, 2 -> {
                    removeFavorite(title, type, id)
                    StoreManager.from(manager.appContext).store.dispatch(RemoveFavorite(id, type))
                }
            }
            return this
        }

        /**
         * The sound and onUserFavoriteChange run even when the id was not present; success is used
         * only for the log, and LOG_ENABLED is false.
         */
        private fun removeFavorite(title: String?, type: Int, id: Int): Editor {
            playFavoriteSound(false)
            val success = when (type) {
                0 -> pendingEvents.remove(id.toString())
                1 -> pendingShows.remove(id.toString())
                2 -> pendingArtists.remove(id.toString())
                3 -> pendingPerformances.remove(id.toString())
                else -> false
            }
            if (LOG_ENABLED) {
                Log.i(TAG, "Removing favorite type $type, id: $id ${if (success) "succeed" else "failed"}")
            }
            manager.onUserFavoriteChange(title ?: "Unknown title", id, type, false)
            return this
        }

        /**
         * As with removal, an add of an id already pending still plays the sound and reports the
         * change to account and metrics.
         */
        private fun addFavorite(title: String?, type: Int, id: Int): Editor {
            playFavoriteSound(true)
            val success = when (type) {
                0 -> pendingEvents.add(id.toString())

                1 -> pendingShows.add(id.toString())

                2 -> pendingArtists.add(id.toString())

                3 -> pendingPerformances.add(id.toString())

                else -> false
            }
            if (LOG_ENABLED) {
                Log.i(TAG, "Adding favorite type $type, id: $id ${if (success) "succeed" else "failed"}")
            }
            manager.onUserFavoriteChange(title ?: "Unknown title", id, type, true)
            return this
        }


        private fun playFavoriteSound(isAddingFavorite: Boolean) {
            GCSoundUtils.playSound(manager.appContext, if (isAddingFavorite) GCSoundUtils.SoundEffect.FavoritesIn else GCSoundUtils.SoundEffect.FavoritesOut)
        }

        /**
         * REMOVE ALL FAVORITES FOR SYNC
         *
         *
         * This Won't synch deletion to Account manager, only for synced favorite
         */
        fun removeAllFavoritesForSync() {
            pendingPerformances.clear()
            pendingShows.clear()
            pendingArtists.clear()
            pendingEvents.clear()
            StoreManager.from(manager.appContext).store.dispatch(ClearFavorite())
        }

        /**
         * Commits the changes to the manager
         */
        fun commit() {
            // Bitmask of changed categories; for example, only shows differing gives 0x2, and
            // shows plus events gives 0xA.
            var hasChanged = 0
            if (pendingPerformances != originalPerformances) {
                hasChanged = hasChanged or FLAG_PERFORMANCES
            }
            if (pendingShows != originalShows) {
                hasChanged = hasChanged or FLAG_SHOWS
            }
            if (pendingArtists != originalArtists) {
                hasChanged = hasChanged or FLAG_ARTISTS
            }
            if (pendingEvents != originalEvents) {
                hasChanged = hasChanged or FLAG_EVENTS
            }

            if (hasChanged == 0) {
                return
            }

            // Only changed categories are written. An emptied set joins to "", which
            // loadFavoriteSet reads back as empty.
            val edit = manager.preferences.edit()
            if ((hasChanged and FLAG_PERFORMANCES) != 0) {
                edit.putString(PERFORMANCES_FAVORITES, TextUtils.join(SEPARATOR, pendingPerformances))
            }
            if ((hasChanged and FLAG_SHOWS) != 0) {
                edit.putString(SHOWS_FAVORITES, TextUtils.join(SEPARATOR, pendingShows))
            }
            if ((hasChanged and FLAG_ARTISTS) != 0) {
                edit.putString(ARTISTS_FAVORITES, TextUtils.join(SEPARATOR, pendingArtists))
            }
            if ((hasChanged and FLAG_EVENTS) != 0) {
                edit.putString(EVENTS_FAVORITES, TextUtils.join(SEPARATOR, pendingEvents))
            }
            // This must run before the sets are swapped below, while the manager still holds the
            // old sets. Example: 3 committed and 4 pending gives true; replacing one id with
            // another gives equal counts and false.
            val hasLocalNeedUpdate = countPendingFavorites() > countCommittedFavorites()

            // Cancel all pending notifications before updating the favorites
            val accountManager = GOAlertManager.from(manager.appContext)
            // The variable holds the alert manager. cancelAll runs before the sets change and
            // addAll after, and only when alerts were enabled at the start.
            val hasAlerts = accountManager.areAlertsEnabled()
            if (hasAlerts) {
                accountManager.cancelAll()
            }

            // apply persists asynchronously, while the in-memory swap right below takes effect at
            // once.
            edit.apply()

            if ((hasChanged and FLAG_PERFORMANCES) != 0) {
                // The manager takes the editor's set object itself, not a copy. Edits on this
                // Editor after commit would therefore change the manager's set without being
                // persisted; create a new Editor instead.
                manager.favoritePerformances = pendingPerformances
            }

            if ((hasChanged and FLAG_SHOWS) != 0) {
                manager.favoriteShows = pendingShows
            }

            if ((hasChanged and FLAG_ARTISTS) != 0) {
                manager.favoriteArtists = pendingArtists
            }

            if ((hasChanged and FLAG_EVENTS) != 0) {
                manager.favoriteEvents = pendingEvents
            }

            if (hasAlerts) {
                accountManager.addAll()
            }

            manager.notifyFavoriteListeners(hasLocalNeedUpdate)
        }

        /**
         * Sums the sizes of the four pending sets; categories outside the flags contribute their
         * empty size.
         */
        private fun countPendingFavorites(): Int {
            val arrays = listOf(pendingPerformances, pendingShows, pendingArtists, pendingEvents)
            return arrays.sumBy(Set<*>::size)
        }

        private fun countCommittedFavorites(): Int {
            // Reads the manager's getters, so this total reflects the sets before the swap when
            // called from commit.
            val committedFavorites = listOf(manager.performances, manager.shows, manager.artists, manager.events)
            return committedFavorites.sumBy(Set<*>::size)
        }
    }

    /**
     * Notify that data has changed locally
     */
    private fun notifyFavoriteListeners(commit: Boolean) {
        // Runs synchronously on the caller's thread, after the new sets are in place, so listeners
        // can read the updated favorites.
        favoriteListeners.forEach { it.onFavoriteChanged(commit) }
    }

    fun addFavoriteListener(listener: FavoriteListener) {
        favoriteListeners.add(listener)
    }

    fun removeFavoriteListener(listener: FavoriteListener) {
        favoriteListeners.remove(listener)
    }

    /**
     * Separated listener for interested by user action only
     */

    private fun notifyUserFavoriteListeners() {
        userFavoriteListeners.forEach { it.onUserAddedAFavorite() }
    }


    fun addUserFavoriteListener(listener: UserFavoriteListener) {
        userFavoriteListeners.add(listener)
    }

    fun removeUserFavoriteListener(listener: UserFavoriteListener) {
        userFavoriteListeners.remove(listener)
    }

    /**
     * Calls the account manager, then sends two metrics events labelled with the type name plus
     * either the title or the numeric id, then one user event. Example: adding id 42 sends labels
     * of the form name/title and name/42, with event "favorite_added".
     */
    fun onUserFavoriteChange(title: String, id: Int, type: Int, added: Boolean) {
        //account
        GOAccountManager.from(appContext).onFavoriteChange(id, type, added)
        GOMetricsManager.from(appContext).sendEvent("user_favorite", if (added) "create_name" else "delete_name", String.format(Locale.US, "%s/%s", GOUtils.getNameForType(type), title), null)
        GOMetricsManager.from(appContext).sendEvent("user_favorite", if (added) "create" else "delete", String.format(Locale.US, "%s/%d", GOUtils.getNameForType(type), id), null)
        val bundle = Bundle()
        bundle.putString("event_type", GOUtils.getNameForType(type))
        bundle.putInt("event_identifier", id)
        bundle.putString("event_title", title)
        GOMetricsManager.from(appContext).sendUserEvent(if (added) "favorite_added" else "favorite_removed", bundle)
    }

    fun MetricForAdded(added: Boolean) {

    }


    // endregion

    companion object {


        /**
         * Single-bit flags, one per category, so they can be combined: FLAGS_COMPLEX is 0x3,
         * FLAGS_SIMPLE is 0xC and FLAGS_ALL is 0xF.
         */
        const val FLAG_PERFORMANCES = 0x1
        const val FLAG_SHOWS = 0x2
        const val FLAG_ARTISTS = 0x4
        const val FLAG_EVENTS = 0x8
        const val FLAGS_COMPLEX = FLAG_PERFORMANCES or FLAG_SHOWS
        const val FLAGS_SIMPLE = FLAG_ARTISTS or FLAG_EVENTS
        const val FLAGS_ALL = FLAGS_COMPLEX or FLAGS_SIMPLE

        private const val TAG = "GOFavoriteManager"
        private const val LOG_ENABLED = false

        /**
         * Ids are stored joined with this separator, and loadFavoriteSet splits on it as a regex.
         */
        private const val SEPARATOR = ","
        const val PERFORMANCES_FAVORITES = "performances"
        const val SHOWS_FAVORITES = "shows"
        const val ARTISTS_FAVORITES = "artists"
        const val EVENTS_FAVORITES = "events"
        private const val FRIENDS_FAVORITES_PREF_KEY = "friends_favorites_json"

        /**
         * Created on the first from() call with the application context, then reused for every
         * later call.
         */
        private var instance: GOFavoriteManager? = null
        @JvmStatic
        fun from(context: Context): GOFavoriteManager {
            var instanceCopy = instance
            if (instanceCopy == null) {
                instanceCopy = GOFavoriteManager(context.applicationContext)
                instance = instanceCopy
            }
            return instanceCopy
        }

        /**
         * A null set returns false. Each entry is parsed as an Int, so "042" matches 42;
         * unparsable entries such as "" or "x" are caught and count as no match.
         */
        private fun containsFavoriteId(set: Set<String>?, id: Int): Boolean {
            return set?.find { favoriteId ->
                @Suppress("SENSELESS_COMPARISON")
                return@find try {
                    favoriteId != null && favoriteId.toInt() == id
                } catch (exception: Exception) {
                    false
                }
            } != null
        }
    }
}
