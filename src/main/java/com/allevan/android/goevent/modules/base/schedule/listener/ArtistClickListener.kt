/*
 * Toggles an artist's favorite state. It reads the current state from GOFavoriteManager, removes
 * or adds the artist through an editor, and commits. It then copies the new state onto the Artist
 * object and reports it through onArtistFavoriteStateChanged. Subclasses supply sharing and decide
 * how to react to the change.
 */
package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.model.Artist

abstract class ArtistClickListener {
    private val TAG = "ArtistClickListener"

    abstract fun onArtistShare(context: Context, artist: Artist?)
    abstract fun onArtistFavoriteStateChanged(isFavorite: Boolean)


    // Impact favorites state on click.
    fun onArtistFavoriteToggle(context: Context, artist: Artist?) {
        artist?.let {
            val artistId = artist.id
            // A null title falls back to a label built from the id, so id 7 gives "Artist #7".
            val artistTitle = artist.title ?: "Artist #$artistId"
            val isFavorite = GOFavoriteManager.from(context).isFavoriteArtist(artistId)
            val favoriteEditor = GOFavoriteManager.from(context).edit()

            // Favorite type 2: artist.
            if (isFavorite) {
                favoriteEditor.removeBaseObject(artistTitle, 2, artistId)
            } else {
                favoriteEditor.addBaseObject(artistTitle, 2, artistId)
            }
            favoriteEditor.commit()
            // The model is flipped only after the commit, so it matches what was stored.
            artist.isFavorite = !isFavorite
            onArtistFavoriteStateChanged(artist.isFavorite)
        }
    }
}
