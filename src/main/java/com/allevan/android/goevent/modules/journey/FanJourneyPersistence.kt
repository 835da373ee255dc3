/*
 * Keeps fan journey data in preferences stores: a map from venue id to a list of FanJourneyEvent,
 * held as one JSON string in the "journey" store, and a set of attended show ids in the same
 * store. Each append loads the whole map, adds the event to that venue's list, and
 * saveJourneyEvents loads it again before writing all of it back. A separate "goevent" store holds
 * the removed show ids.
 */
package com.allevan.android.goevent.modules.journey

import android.content.Context
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils

class FanJourneyPersistence(val context: Context) {

    /**
     * A getter rather than a stored value, so the key is looked up again on each read and write.
     */
    private val FILE_NAME: String
        get() = GOUtils.getJourneyEventsKey()

    private val defaultJson = "[]"
    private val preferences: SecureSharedPreferences = SecureSharedPreferences("journey", context)

    fun isEmpty(): Boolean {
        val events = loadJourneyEvents()
        return events.isEmpty()
    }

    /**
     * Parses the stored JSON into a new map on each call, so callers can change the result without
     * touching storage until a save.
     */
    private fun loadJourneyEvents(): HashMap<String, MutableList<FanJourneyEvent>> {
        val json = preferences.getString(FILE_NAME, defaultJson)!!

        val gson = Gson()
        return gson.fromJson(json)
    }

    fun appendEvent(event: FanJourneyEvent) {
        val events = loadJourneyEvents()
        var eventList: MutableList<FanJourneyEvent>? = events[event.venueId]

        if (eventList == null)
            eventList = arrayListOf()

        eventList.add(event)

        // Only this venue's entry is replaced, because saveJourneyEvents reloads the map and keeps
        // the other venues' lists.
        saveJourneyEvents(event.venueId, eventList)
    }

    private fun saveJourneyEvents(venueId: String, eventsList: MutableList<FanJourneyEvent>) {
        val events = loadJourneyEvents()

        events[venueId] = eventsList.toMutableList()

        val gson = Gson()
        val json = gson.toJson(events)
        preferences.edit().putString(FILE_NAME, json).apply()
    }

    fun addAttendedShow(showId: Int?): Boolean {
        if (showId == null) {
            return false
        }
        // Works on a mutable copy rather than on the set the store returns.
        val showIds = preferences.getStringSet(GOUtils.getJourneyShowsIds(), HashSet<String>())?.toMutableSet()
        // add returns false when the id is already stored, so a duplicate writes nothing and
        // returns false. For example, showId 42 is kept as the string "42".
        if (showIds != null && showIds.add(showId.toString())) {
            preferences.edit()
                .remove(GOUtils.getJourneyShowsIds())
                .putStringSet(GOUtils.getJourneyShowsIds(), showIds)
                .apply()
            return true
        }
        return false
    }

    fun removeNonAttendedShow(showId: Int?) {
        if (showId == null) {
            return
        }
        val showIds = preferences.getStringSet(GOUtils.getJourneyShowsIds(), HashSet<String>())?.toMutableSet()
        // Writes only when the id was present, so removing an unknown id leaves the store as it
        // is.
        if (showIds != null && showIds.remove(showId.toString())) {
            preferences.edit().putStringSet(GOUtils.getJourneyShowsIds(), showIds).apply()
        }
    }

    fun fetchAttendedShows(): Set<Int> {
        val attendedShows = hashSetOf<Int>()
        preferences.getStringSet(GOUtils.getJourneyShowsIds(), HashSet<String>())?.forEach {
            // Each stored id string is turned back into an Int with toInt.
            attendedShows.add(it.toInt())
        }
        return attendedShows
    }

    /**
     * Maps each venue id to its events joined by newlines, using each event's toString.
     */
    fun filenameToLog(): MutableMap<String, String> {
        val data = loadJourneyEvents()

        val rv: HashMap<String, String> = HashMap()
        for ((key, value) in data) {
            rv[key] = value.joinToString("\n")
        }

        return rv.toMutableMap()
    }

    fun loadShowsRemoved(): HashSet<String> {
        // Reads from the "goevent" store, not the "journey" store the other methods use.
        return SecureSharedPreferences("goevent", context).getStringSet(GOUtils.getJourneyShowsRemovedKey(), HashSet<String>()) as HashSet<String>
    }

    fun saveShowsRemoved(showsRemoved: HashSet<String>) {
        SecureSharedPreferences("goevent", context).edit().putStringSet(GOUtils.getJourneyShowsRemovedKey(), showsRemoved).apply()
    }
}
