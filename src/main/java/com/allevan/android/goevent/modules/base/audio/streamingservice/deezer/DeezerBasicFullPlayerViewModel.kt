/*
 * Configures the full-screen player for Deezer. It sets the provider, metrics path, label, logo
 * and connect action, and works out at construction time whether the user counts as logged in. The
 * click listener and logo are built fresh on each property read, so callers get new objects every
 * time. The login check combines the session's validity with a status value stored in
 * SecureSharedPreferences.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.graphics.drawable.Drawable
import android.support.v4.app.FragmentActivity
import android.view.View

import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUserSession
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayModeNext
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel

import java.util.Locale

class DeezerBasicFullPlayerViewModel(override var mode: AudioPlayerDisplayModeNext, override val activity: FragmentActivity?, private val connectionListener: AudioServiceConnectionListener?, override val audioManager: GOAudioManager?) : BasicFullPlayerViewModel(activity, audioManager) {
    override var provider: AudioPlayerProvider = AudioPlayerProvider.Deezer

    /**
     * Starts false and is always reassigned in init, which runs after these property initializers.
     */
    override var loggedIn: Boolean = false
    /**
     * With Locale.US this gives "/media/player/playlist/deezer".
     */
    override var metricsViewName: String? = String.format(Locale.US, "/media/player/playlist/%s", "deezer")

    override val streamingServiceLabel: String?
        get() = GOTextManager.from(activity).getString(123)

    /**
     * A new DeezerServiceOnConnectListener is created on each read, passing on the connection
     * listener given to the constructor; with no activity there is nothing to attach, so null is
     * returned.
     */
    override val streamingServiceListener: View.OnClickListener? get() {
        if (null != activity) {
            return DeezerServiceOnConnectListener(activity, connectionListener)
        }
        return null
    }

    override val streamingServiceLogo: Drawable? get() {
        return GOImageManager.from(activity).getDesignDrawable("deezer_logo_small")
    }

    init {
        val gcDeezer = GOUserSession.from(activity).gcDeezer
        // Invalid session gives false. For a valid session, a stored "status" equal to the default
        // -1 (no value saved) gives false, and any other value gives true; for example status 0
        // gives true. If the activity or its application context is null, the preference check is
        // skipped and the valid session alone gives true.
        loggedIn = if (gcDeezer.isSessionValid) {
            activity?.applicationContext?.let {
                val sessionStored = SecureSharedPreferences(GOUtils.getDeezer(), it).getInt("status", -1)
                sessionStored != -1
            } ?: true
        } else {
            false
        }
    }
}
