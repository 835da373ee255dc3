/*
 * Toggles an event's favorite state. It checks GOFavoriteManager, removes or adds the event
 * through an editor, and commits. It then mirrors the new state onto the Event and reports it to
 * the subclass through onEventFavoriteStateChanged. A null event does nothing.
 */
package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.model.Event

abstract class EventClickListener {
    private val TAG = "EventClickListener"

    abstract fun onEventShare(context: Context, event: Event?)
    abstract fun onEventFavoriteStateChanged(isFavorite: Boolean)

    // Impact favorites state on click.
    fun onEventFavoriteToggle(context: Context, event: Event?) {
        event?.let {
            val eventId = event.id
            // A null title falls back to a label built from the id, so id 12 gives "Event #12".
            val eventTitle = event.title ?: "Event #$eventId"
            val isFavorite = GOFavoriteManager.from(context).isFavoriteEvent(eventId)
            val favoriteEditor = GOFavoriteManager.from(context).edit()

            // Favorite type 0: event.
            if (isFavorite) {
                favoriteEditor.removeBaseObject(eventTitle, 0, eventId)
            } else {
                favoriteEditor.addBaseObject(eventTitle, 0, eventId)
            }
            favoriteEditor.commit()
            // The flag is set from the state read before the edit, inverted, rather than read back
            // from the manager.
            event.isFavorite = !isFavorite
            onEventFavoriteStateChanged(event.isFavorite)
        }
    }
}
