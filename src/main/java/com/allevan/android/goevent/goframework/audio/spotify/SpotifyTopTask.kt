/*
 * Fetches the signed-in user's top items from the Spotify Web API on a background thread and turns
 * each returned item into a RankedArtist. The request URL is built from the constructor's type,
 * limit and range. It is sent with the request built by GOSpotify.getAuthenticatedRequest, and the
 * JSON "items" array is read in order.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import android.os.AsyncTask
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import java.io.IOException
import java.lang.ref.WeakReference
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject

open class SpotifyTopTask(open val context: WeakReference<Context>,
                          val type: String,
                          val limit: Int,
                          val range: String) : AsyncTask<Void, Void, List<RankedArtist>>() {

    val client: OkHttpClient = OkHttpClient()

    override fun doInBackground(vararg params: Void): List<RankedArtist> {
        val context = this.context.get()
        // For type "artists", limit 10 and range "short_term", the path gains v1/me/top/artists
        // and the query becomes limit=10&time_range=short_term.
        val url = HttpUrl.parse(GOWebServiceUtils.local("https://api.spotify.com/"))!!.newBuilder()
                .addPathSegment("v1")
                .addPathSegment("me")
                .addPathSegment("top")
                .addPathSegment(type)
                .addQueryParameter("limit", limit.toString())
                .addQueryParameter("time_range", range)
                .build()
        try {
            val response = client
                    .newCall(GOSpotify.getAuthenticatedRequest(url.toString(), context).build())
                    .execute()
            val s = response.body()?.string()
            val j = JSONObject(s)
            val jItems = j.getJSONArray("items")
            val artists = mutableListOf<RankedArtist>()
            for (i in 0 until jItems.length()) {
                val o = jItems.getJSONObject(i)
                val name = o.getString("name")
                val id = o.getString("id")
                // Rank follows array order, so the first item gets rank 1.
                artists.add(RankedArtist(name, id, i + 1))
            }
            return artists
        } catch (e: Exception) {
            // Network and JSON parse failures yield an empty list, while any other exception
            // propagates out of the task.
            when (e) {
                is JSONException,
                is IOException -> {
                    return emptyList()
                }
                else -> {
                    throw e
                }
            }
        }
    }
}
