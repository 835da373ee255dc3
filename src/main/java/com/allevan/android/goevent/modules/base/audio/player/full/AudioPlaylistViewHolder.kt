/*
 * Holds the accessory views of one playlist cell so a recycled cell can reuse them without
 * lookups.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

import android.widget.ImageView
import android.widget.TextView

internal class AudioPlaylistViewHolder {
    var positionView: TextView? = null
    var playingIcon: ImageView? = null
    var durationView: TextView? = null
}
