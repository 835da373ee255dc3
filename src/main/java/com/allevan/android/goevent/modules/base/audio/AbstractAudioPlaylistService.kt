/*
 * Runs a subclass's resolve step inside onHandleIntent. It reads the receiver and URL, sends a
 * running status, calls getGCAudioTrackItems, and then sends either the track list or an error
 * bundle. Every outcome goes only through the ResultReceiver, so without a receiver the work still
 * runs but nothing is reported. A null track list is sent as an empty one, so on success
 * EXTRA_RESULT is always present.
 */
package com.allevan.android.goevent.modules.base.audio

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log

import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * Base of the playlist services (Spotify, Deezer, Apple Music, podcasts). Started with the URL
 * to resolve in EXTRA_URL and a ResultReceiver in GCSyncService.EXTRA_STATUS_RECEIVER, it reports
 * STATUS_RUNNING, then STATUS_FINISHED with the tracks in EXTRA_RESULT, or STATUS_ERROR with the
 * texts of the error in GCSyncService.EXTRA_ERROR_TITLE and EXTRA_ERROR_SUBTITLE.
 */
abstract class AbstractAudioPlaylistService(private val serviceName: String) : GCSyncService(serviceName) {

    /**
     * The tracks of the playlist, album, artist or feed that mediaPath points to.
     */
    @Throws(Exception::class)
    abstract fun getGCAudioTrackItems(mediaPath: String): ArrayList<GOAudioTrackItem>?

    override fun onHandleIntent(intent: Intent?) {
        val receiver = intent?.getParcelableExtra<ResultReceiver>(EXTRA_STATUS_RECEIVER)
        // A missing intent or missing extra becomes the empty string, which is passed on to
        // getGCAudioTrackItems as it is.
        val url = intent?.getStringExtra(EXTRA_URL).orEmpty()

        // The running status carries no data, so the shared Bundle.EMPTY is sent.
        receiver?.send(STATUS_RUNNING, Bundle.EMPTY)
        try {
            val result = Bundle()
            result.putParcelableArrayList(EXTRA_RESULT, getGCAudioTrackItems(url) ?: ArrayList())
            receiver?.send(STATUS_FINISHED, result)
        } catch (e: AudioPlayerException) {
            Log.e(serviceName, "Cannot play $url", e)
            receiver?.send(STATUS_ERROR, errorBundle(e.errorTitleId, e.errorSubtitleId, e))
        } catch (e: Exception) {
            Log.e(serviceName, "Cannot resolve $url", e)
            receiver?.send(STATUS_ERROR, errorBundle(DEFAULT_ERROR_TITLE, DEFAULT_ERROR_SUBTITLE, e))
        }
    }

    private fun errorBundle(titleId: Int, subtitleId: Int, e: Exception): Bundle {
        val textManager = GOTextManager.from(this)
        val bundle = Bundle()
        // The exception's toString, its class name and message, travels in Intent.EXTRA_TEXT
        // beside the texts meant for the user.
        bundle.putString(Intent.EXTRA_TEXT, e.toString())
        bundle.putString(EXTRA_ERROR_TITLE, textManager.getString(titleId))
        bundle.putString(EXTRA_ERROR_SUBTITLE, textManager.getString(subtitleId))
        return bundle
    }

    companion object {
        const val EXTRA_URL = "com.allevan.android.goevent.service.URL"
        const val EXTRA_RESULT = "com.allevan.android.goevent.service.RESULT"

        const val STATUS_RUNNING = 1
        const val STATUS_ERROR = 2
        const val STATUS_FINISHED = 3

        /**
         * Text ids looked up through GOTextManager for any failure that is not an
         * AudioPlayerException.
         */
        private const val DEFAULT_ERROR_TITLE = 112
        private const val DEFAULT_ERROR_SUBTITLE = 101105
    }
}
