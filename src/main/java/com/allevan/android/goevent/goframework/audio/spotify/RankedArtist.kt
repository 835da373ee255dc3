/*
 * Holds one artist from a top-artists list with its 1-based position, and reports it as a
 * "top_artist" user event whose bundle carries the name, id and rank.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import android.os.Bundle
import com.allevan.android.goevent.goframework.manager.GOMetricsManager

data class RankedArtist(val name: String, val id: String, val rank: Int) {

    fun sendAsMetric(context: Context) {
        val bundle = Bundle()
        bundle.putString("event_artist", name)
        bundle.putString("event_artist_id", id)
        bundle.putInt("event_rank", rank)
        GOMetricsManager.from(context).sendUserEvent("top_artist", bundle)
    }
}
