/*
 * Full-screen player view model for the Apple Music provider. It starts in playlist mode, logged
 * out, with an empty service label. The logo and click listener are computed on each read from the
 * current activity, and both are null when there is no activity. The logo is picked by the app's
 * language code, and the listener opens the Apple Music app or its store page.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity
import android.view.View

import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel

import java.util.Locale

class AppleMusicFullPlayerViewModel(private val activity2: FragmentActivity?, private val audioManager2: GOAudioManager?) : BasicFullPlayerViewModel(activity2, audioManager2) {

    override val activity: FragmentActivity?
        get() = activity2


    override var streamingServiceLabel : String = ""
        get() = field
        set(value) { field =value }

    override var provider  = AudioPlayerProvider.Applemusic
        get() = field
        set(value) { field = value }

    override var mode = AudioPlayerDisplayModeNext.Playlist
        get() = field
        set(value) { field = value }

    override var loggedIn = false
        get() = field
        set(value) { field = value }

    /**
     * Resolves to "/media/player/playlist/applemusic"; Locale.US keeps the formatting independent
     * of the device locale.
     */
    override var metricsViewName: String? = String.format(Locale.US, "/media/player/playlist/%s", "applemusic")
        get() = field

    override val streamingServiceLogo: Drawable? get() {
        activity?.let {activity ->
            val context = activity.applicationContext ?: return null

            val localeCode = GOLocaleManager.from(context).getLanguageStringCode()
            // For a language code of "fr", the key becomes "applemusic_logo_small_fr".
            val logoKey = String.format("applemusic_logo_small_%s", localeCode)
            return GOImageManager.from(activity).getDesignDrawable(logoKey)
        }
        return null
    }

    override val streamingServiceListener: View.OnClickListener? get() {
        // A new listener is created on each read; it holds the activity only weakly.
        activity?.let { it ->
            return AppleMusicServiceOnClickConnectListener(it)
        }
        return null
    }
}
