/*
 * Renders each playlist track into a reusable accessorized list cell and marks the track that the
 * audio manager reports as current. getView builds a cell and its holder once and stores the
 * holder in the cell's tag; when the cell is reused, it reads the holder back. Each call then
 * resets the title, subtitle, colors, typeface and left accessory, so nothing from a previous
 * track carries over into a recycled cell. The text-color helpers are open so subclasses can
 * change the palette.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized

open class AudioPlaylistAdapter(
        context: Context?,
        items: List<GOAudioTrackItem>,
        private val audioManager: GOAudioManager?) : ArrayAdapter<GOAudioTrackItem>(context!!, 0, items) {
    /**
     * Design image name for the indicator shown on the current track; it is open so subclasses can
     * pick another image.
     */
    open val playingSongImage: String? = "audioplayer_trackszone_playindicator"

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: AudioPlaylistViewHolder? = null

        // Recycled views come from this adapter, so the cast holds; a null value means a new cell
        // must be built.
        var displayView = convertView as GOListViewCellAccessorized?
        if (displayView == null) {
            displayView = GOListViewCellAccessorized(context)

            displayView.setTitleColor(GOColorManager.from(context).getColorStateList("black"))
            displayView.setSubtitleColor(GOColorManager.from(context).getColorStateList("black"))
            displayView.setBackgroundColor(GOColorManager.from(context).getStateListColorDrawable("transparent", "audioPlayer_tracksZone_cellItem_pressedBackgroundColor", "audioPlayer_tracksZone_cellItem_selectedBackgroundColor"))
            displayView.setListSeparatorColor(GOColorManager.from(context).getColor("audioPlayer_artistAndTrack_text"))

            holder = AudioPlaylistViewHolder()
            // The track number view starts as the left accessory; playingIcon is created here but
            // is attached only later, when the current track is in status 1 or 2.
            holder.positionView = TextView(context, null, 0, R.style.Goevent_Widget_AudioPlayerItemView_Counter)
            displayView.setLeftAccessoryView(holder.positionView)
            // The height is forced to WRAP_CONTENT after attaching, and the block is skipped if
            // the view has no layout params.
            holder.positionView?.layoutParams?.let { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }

            holder.playingIcon = ImageView(context)
            holder.playingIcon?.setImageDrawable(GOImageManager.from(context).getDesignAutocoloredDrawable(playingSongImage))
            holder.playingIcon?.setColorFilter(GOColorManager.from(context).getColor("black"), PorterDuff.Mode.SRC_ATOP)

            holder.durationView = TextView(context)
            displayView.setRightAccessoryView(holder.durationView)
            holder.durationView?.layoutParams?.let { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }

            displayView.tag = holder
        }

        // Only a recycled cell reaches this point with no holder, and the tag set at creation
        // supplies it.
        if (holder == null) {
            holder = displayView?.tag as AudioPlaylistViewHolder
        }

        // Throws if the position has no item.
        val item: GOAudioTrackItem = getItem(position)!!
        item.let { trackInfo ->
            displayView?.setTitle(trackInfo.getTrackName())
            displayView?.setSubtitle(trackInfo.getArtistName())

            // With no audio manager the comparison yields false, so every row renders as a normal
            // row.
            val isCurrentItem: Boolean = audioManager?.isCurrentItem(trackInfo) == true


            if (isCurrentItem) {
                val playerStatus = audioManager?.getPlayerStatus()

                setBoldSelectedTextView(displayView?.titleView)
                setSelectedTextView(displayView?.subtitle)

                holder?.durationView?.text  = item.getTrackDuration()
                setSelectedTextView(holder?.durationView)
                // player statuses 1 and 2 show the playing indicator instead of the track number
                if (playerStatus == 1 || playerStatus == 2) {
                    displayView?.setLeftAccessoryView(holder?.playingIcon)
                } else {
                    // The shown number is one-based: position 0 displays 1.
                    holder?.positionView?.text  = (position + 1).toString()
                    setSelectedTextView(holder?.positionView)
                    displayView?.setLeftAccessoryView(holder?.positionView)
                }
            } else {
                setNormalTextView(displayView?.titleView)
                // Resets a bold weight left by an earlier use of this cell, because
                // setBoldSelectedTextView builds on the view's current typeface.
                displayView?.titleView?.let { it.setTypeface(Typeface.create(it.typeface, Typeface.NORMAL), Typeface.NORMAL) }
                setNormalTextView(displayView?.subtitle)
                holder?.durationView?.text  = item.getTrackDuration()
                setNormalTextView(holder?.durationView)

                holder?.positionView?.text  = (position + 1).toString()
                setNormalTextView(holder?.positionView)
                // Reattaches the number view in case this cell last showed the playing icon.
                displayView?.setLeftAccessoryView(holder?.positionView)
            }
        }

        return displayView!!
    }

    /**
     * Normal rows use the disabled text color as the first state-list entry; the other two entries
     * are the same as in setSelectedTextView.
     */
    open fun setNormalTextView(view: TextView?) {
        view?.setTextColor(GOColorManager.from(context).getColorStateList("audioPlayer_artistAndTrack_text_disabled", "audioPlayer_artistAndTrack_text_selected", "audioPlayer_artistAndTrack_text_selected"))
    }

    open fun setSelectedTextView(view: TextView?) {
        view?.setTextColor(GOColorManager.from(context).getColorStateList("audioPlayer_artistAndTrack_text", "audioPlayer_artistAndTrack_text_selected", "audioPlayer_artistAndTrack_text_selected"))
    }

    /**
     * Applies the selected colors, then adds bold on top of the view's current typeface.
     */
    private fun setBoldSelectedTextView(view: TextView?) {
        setSelectedTextView(view)
        view?.setTypeface(view.typeface, Typeface.BOLD)
    }
}
