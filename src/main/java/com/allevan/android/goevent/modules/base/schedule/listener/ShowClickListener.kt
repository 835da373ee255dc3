/*
 * Reacts to taps on a show row: toggling its favorite, opening the event or artist behind it, or
 * opening a ticket URL in another app. Favorite toggling follows the same read, edit, commit and
 * model-update order as the artist and event listeners. It ends by asking the subclass to redraw
 * the row at the given position. Navigation goes through GODetailsIntent and startFragment;
 * tickets go through startActivity.
 */
package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.allevan.android.goevent.goframework.GODetailsIntent
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.model.Artist
import com.allevan.android.goevent.goframework.model.Event
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.model.ShowObject

import java.util.Locale

abstract class ShowClickListener {
    private val TAG = "ShowClickListener"

    abstract fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle)
    abstract fun startActivity(intent: Intent)
    abstract fun notifyItemChanged(position: Int?)


    // Impact favorites state on click.
    fun onShowFavoriteToggle(context: Context, show: Show?, position: Int?) {
        show?.let {
            val showId = show.id
            // The title comes from the show's object, or else from its venue, and is null when
            // both are missing.
            val showTitle = show.showObject?.title ?: show.venue?.title
            val isFavorite = GOFavoriteManager.from(context).isFavoriteShow(showId)
            val favoriteEditor = GOFavoriteManager.from(context).edit()

            // Favorite type 1: show.
            if (isFavorite) {
                favoriteEditor.removeBaseObject(showTitle, 1, showId)
            } else {
                favoriteEditor.addBaseObject(showTitle, 1, showId)
            }
            favoriteEditor.commit()
            show.isFavorite = !isFavorite
            // The position is passed on unchanged, null included, and the subclass decides what to
            // redraw.
            notifyItemChanged(position)
        }
    }


    // ShowObject workflow.
    fun onShowObjectClick(showObject: ShowObject?) {
        showObject?.let {
            val objectId = showObject.id

            // Only the Event and Artist subtypes navigate; any other ShowObject is ignored.
            when (showObject) {
                is Event -> onEventClick(objectId)
                is Artist -> onArtistClick(objectId)
            }
        }
    }

    fun onEventClick(eventId: Int) {
        // Object type 0: event.
        GODetailsIntent.createFragmentIntent(0, eventId)?.let {
            startFragment(it.clzz, it.args)
        }
    }

    fun onArtistClick(artistId: Int) {
        // Object type 2: artist.
        GODetailsIntent.createFragmentIntent(2, artistId)?.let {
            startFragment(it.clzz, it.args)
        }
    }

    fun onTicketClick(context: Context, url: String?) {
        // Null, empty or whitespace-only URLs are dropped before any metrics are sent or anything
        // is launched.
        if (url.isNullOrBlank()) return

        // Send metrics.
        GOMetricsManager.from(context).sendView(String.format(Locale.US, "/tickets/%s", GOMetricsManager.encodeUrlTheMetricsWay(url!!)))

        try {
            // Launch errors, such as no app able to view the URI, are caught and printed, so the
            // tap does not crash. The metrics view is already sent by this point.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
