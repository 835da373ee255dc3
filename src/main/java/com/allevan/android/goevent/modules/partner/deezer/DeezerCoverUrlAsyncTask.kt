/*
 * Fetches a cover image URL for a Deezer URL off the main thread and reports it to a listener. The
 * URL is passed as the first argument to execute. doInBackground builds and runs the request
 * through GODeezer, then DeezerUtils extracts the image URL from the JSON response. onPostExecute
 * then picks the success or failure callback on the main thread.
 */
package com.allevan.android.goevent.modules.partner.deezer

import android.os.AsyncTask
import android.os.Bundle
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils
import org.json.JSONObject

class DeezerCoverUrlAsyncTask(private val goDeezer: GODeezer, private val listener: OnDeezerCoverUrlListener) : AsyncTask<String, Void, String>() {

    interface OnDeezerCoverUrlListener {
        fun deezerCoverUrlSuccess(imageUrl: String)
        fun deezerCoverUrlFail()
    }


    override fun doInBackground(vararg params: String): String {
        val url = params[0]
        // Playlist URLs send an nb_items parameter of 150; other URLs send no extra parameters.
        val paramsBundle = if (DeezerUtils.isPlaylistUrl(url)) Bundle().apply {
            putString("nb_items", 150.toString())
        } else null
        val coverArtRequest = DeezerUtils.getDeezerCoverRequestFromUrl(url)

        val result = goDeezer.executeRequest(coverArtRequest, paramsBundle)
        return DeezerUtils.computeJSONForAlbumArt(url, JSONObject(result))
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // A null or blank result, for example whitespace only, counts as failure.
        if (result.isNullOrBlank()) {
            listener.deezerCoverUrlFail()
        } else {
            // The elvis fallback is never taken, since result is non-blank on this branch.
            listener.deezerCoverUrlSuccess(result ?: "")
        }
    }
}
