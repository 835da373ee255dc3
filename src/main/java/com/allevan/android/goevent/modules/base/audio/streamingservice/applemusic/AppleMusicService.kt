/*
 * Loads the tracks behind an Apple Music URL. AppleMusicUtils classifies the URL first; an
 * unrecognized URL returns an empty list without any network call. A recognized URL is resolved to
 * a request URL and fetched synchronously with a Bearer token from fetchDeveloperToken. A
 * non-success status throws, and the body is parsed by AppleMusicSetsHandler together with the
 * original URL.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService

import okhttp3.Request

class AppleMusicService : AbstractAudioPlaylistService(TAG) {

    @Throws(Exception::class)
    override fun getGCAudioTrackItems(url: String): ArrayList<GOAudioTrackItem>? {
        val resolver = AppleMusicUtils()
        val type = resolver.getType(url)

        if (type != null) {
            val token = fetchDeveloperToken()
            val request = Request.Builder()
                    .url(resolver.resolveUrl(url, type))
                    .addHeader("Authorization", "Bearer $token")
                    .build()
            // execute() blocks the calling thread until the response arrives.
            val response = httpClient.newCall(request).execute()

            if (!response.isSuccessful) {
                throw RuntimeException("Http error " + response.code() + " " + response.message())
            }

            // The body is asserted non-null and read fully into a string before parsing.
            val jsonData = response.body()!!.string()

            return AppleMusicSetsHandler().parseAndGet(url, jsonData)
        } else {
            return ArrayList<GOAudioTrackItem>()
        }
    }

    fun fetchDeveloperToken(): String {
        return "YOUR_APPLE_MUSIC_DEVELOPER_TOKEN"
    }

    companion object {
        private const val TAG = "AppleMusicService"

        private const val EXTRA_URL_KEY = "com.allevan.android.goevent.service.URL"

        /**
         * Read-only accessor for the intent extra key that carries a URL.
         */
        val EXTRA_URL: String
            get() = EXTRA_URL_KEY
    }
}
