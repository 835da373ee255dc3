/*
 * Shows a full-screen audio player for one stream or playlist, and picks a service-specific view
 * model that draws the screen and reacts to player state. onCreate reads the URL, type and tracks
 * from the arguments. onCreateView builds the view model, and onStart connects the player receiver
 * and starts playback unless a sync will supply a playlist. Playlist results arrive in onShowData,
 * which fills the list and starts playback. Player callbacks then update the current-track area,
 * progress and list. Spotify token refresh and login results lead back to reloadAfterLogin, which
 * forces playback to restart once the data reloads.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.deezer.sdk.model.Track
import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.audio.GOAudioUtils
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyListener
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragmentNext
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener
import com.allevan.android.goevent.modules.base.audio.AudioUtils
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerBasicFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerPartnerFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyBasicFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyPartnerFullPlayerViewModel
import kotlin.math.abs

class AudioPlayerFullFragmentNext : AbstractAudioPlayerFragmentNext(), View.OnTouchListener,
    AudioServiceConnectionListener {

    private var audioUrl: String? = null
    /**
     * Derived from audioUrl in onCreate and compared with the current track's sessionId to tell
     * whether the player is playing this screen's audio.
     */
    private var sessionId: Int = 0
    private var audioType: GOAudioConstants.AudioType? = null
    private var deezerTracks: ArrayList<Track>? = null
    private var playlistAdapter: AudioPlaylistAdapter? = null
    /**
     * Playlist from the last onShowData result; stays null until then, so list clicks before that
     * pass null to playItems.
     */
    private var items: ArrayList<GOAudioTrackItem>? = null
    private var gestureDetector: GestureDetector? = null
    private val handler = Handler()
    /**
     * Set by reloadAfterLogin so the next onShowData restarts playback even when the session
     * already matches; cleared once playItems runs.
     */
    private var needsReload: Boolean = false
    /**
     * Saved across recreation so the Spotify login screen is launched at most once for this
     * fragment; once true, isOutdated always returns false.
     */
    private var presentedSpotifyLogin: Boolean = false
    private var viewModel: FullPlayerViewModelInterface? = null

    override fun getMetricsViewName(): String {
        return resolveMetricsViewName(false)
    }

    private inner class FlingGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Closes the host activity on a downward fling that is mostly vertical, e.g. velocityY
         * 1200 and velocityX 300 finishes, while velocityY -1200 (upward) or velocityX 1500 does
         * not.
         */
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (abs(velocityY) > abs(velocityX) && velocityY > 0) {
                activity?.finish()
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    /**
     * Returns "NO_ANALYTICS" when the arguments opt out, unless ignoreArgs is set. Otherwise it
     * uses the view model's name, and falls back to "NO_ANALYTICS" while viewModel is still null
     * before onCreateView.
     */
    private fun resolveMetricsViewName(ignoreArgs: Boolean): String {
        if (!ignoreArgs && (arguments?.getBoolean(
                "com.allevan.android.goevent.goframework.args.NO_ANALYTICS",
                false
            ) == true)
        ) {
            return "NO_ANALYTICS"
        }

        return viewModel?.metricsViewName ?: "NO_ANALYTICS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        presentedSpotifyLogin =
            savedInstanceState?.getBoolean(SAVE_PRESENTED_SPOTIFY_LOGIN, false) ?: false

        // When reopened for audio that is already playing, the background arguments are merged in
        // first, so the fields read below come from them.
        if (arguments?.getBoolean("com.allevan.android.goevent.args.PLAYING", false) == true) {
            val backgroundArgs = GOAudioManager.getBackgroundArgs()
            if (backgroundArgs != null) {
                arguments?.putAll(backgroundArgs)
            }
        }
        audioUrl = arguments?.getString("com.allevan.android.goevent.args.AUDIO_URL")
        deezerTracks = arguments?.getParcelableArrayList("com.allevan.android.goevent.args.DEEZER_TRACKS")
        sessionId = GOAudioUtils.getSessionID(audioUrl)

        audioType =
            arguments?.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE") as GOAudioConstants.AudioType
        // The fields are set before super.onCreate, so any override the base class calls during
        // creation already sees them.
        super.onCreate(savedInstanceState)
        gestureDetector = GestureDetector(activity, FlingGestureListener())
    }

    private fun createViewModel() {
        val type =
            arguments?.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE") as GOAudioConstants.AudioType
        // If the type maps to no streaming service, viewModel stays null and every later viewModel
        // call does nothing. The two Deezer models also receive the fragment, but in a different
        // argument order, while Qobuz and Soundcloud get the whole type instead of its playerMode.
        GOLinkRecognizer.getStreamingServiceType(type)?.let {
            viewModel = when (it) {
                GOLinkRecognizer.StreamingServiceType.AppleMusic -> AppleMusicFullPlayerViewModel(
                    activity,
                    mAudioManager
                )

                GOLinkRecognizer.StreamingServiceType.Direct -> BasicFullPlayerViewModel(
                    activity,
                    mAudioManager
                )

                GOLinkRecognizer.StreamingServiceType.Spotify -> SpotifyBasicFullPlayerViewModel(
                    activity,
                    mAudioManager
                )

                GOLinkRecognizer.StreamingServiceType.SpotifyPartner -> SpotifyPartnerFullPlayerViewModel(
                    activity,
                    mAudioManager
                )

                GOLinkRecognizer.StreamingServiceType.Deezer -> DeezerBasicFullPlayerViewModel(
                    type.playerMode,
                    activity,
                    this,
                    mAudioManager
                )

                GOLinkRecognizer.StreamingServiceType.DeezerPartner -> {
                    DeezerPartnerFullPlayerViewModel(
                        type.playerMode,
                        this,
                        activity,
                        arguments,
                        mAudioManager
                    )
                }

                GOLinkRecognizer.StreamingServiceType.Qobuz -> QobuzFullPlayerViewModel(
                    type,
                    activity,
                    mAudioManager
                )

                GOLinkRecognizer.StreamingServiceType.Soundcloud -> SoundcloudFullPlayerViewModel(
                    type, activity, mAudioManager
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With neither a type nor a URL there is nothing to play, so the activity closes and no
        // view is returned.
        if (audioType == null && audioUrl == null) {
            activity?.finish()
            return null
        }
        createViewModel()
        val view = viewModel?.createView(inflater, container, savedInstanceState)
        view?.setOnTouchListener(this)

        // A tap plays the whole loaded list starting at the tapped position.
        viewModel?.getSongListView()?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                mAudioManager.playItems(
                    items,
                    position,
                    arguments
                )
            }
        return view
    }

    // Reloads the player once the user has logged in
    private fun reloadAfterLogin() {
        onShowLoading(true, Bundle.EMPTY)
        mAudioManager.release(activity)
        needsReload = true
        reloadData()
        viewModel?.refreshAfterLogin()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!TextUtils.isEmpty(audioUrl)) {
            // A Spotify playlist needs a logged-in user, otherwise show an error
            if (viewModel?.provider == AudioPlayerProvider.Spotify) {
                if (viewModel?.loggedIn != true) {
                    if (viewModel?.mode == AudioPlayerDisplayModeNext.Playlist) {
                        val bundle = Bundle()
                        bundle.putString(
                            "com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE",
                            GOTextManager.from(activity).getString(
                                106303
                            )
                        )
                        bundle.putString(
                            "com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE",
                            GOTextManager.from(activity).getString(
                                106304
                            )
                        )
                        viewModel?.showError(bundle)
                    }
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()

        // Connects the receiver that delivers the player callbacks below; onStop disconnects it,
        // so updates only arrive while the fragment is started.
        connect(playerReceiver, true, true)

        // A value of -1 means no current track, which never matches, so playback starts. A single
        // item is played only when no sync is pending; synced playlists start in onShowData.
        val trackSessionId = mAudioManager.getCurrentTrack()?.sessionId ?: -1
        if (trackSessionId != sessionId && !isSyncing) {
            val item = GOAudioTrackItem(audioType, audioUrl)
            item.setShareURL(audioUrl)
            mAudioManager.playItem(item, arguments)
        }
        val state = mAudioManager.getPlayerStatus()
        updateCurrentTrackZone(state, trackSessionId, Bundle.EMPTY)
        updateTracksZone(mAudioManager.getPlayerStatus(), trackSessionId, Bundle.EMPTY)
    }


    override fun onStop() {
        super.onStop()

        disconnect(playerReceiver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVE_PRESENTED_SPOTIFY_LOGIN, presentedSpotifyLogin)
    }

    override fun getSyncingIntent(): Intent? {
        return AudioUtils.getSyncingIntent(context, audioType, audioUrl, deezerTracks)
    }

    override fun isOutdated(): Boolean {
        // Outdated only for a Spotify playlist URL whose token is invalid, before any login was
        // shown. The check returns false while the refresh or login runs, so the base class's own
        // check is skipped.
        val outdated = GOSpotify.isPlaylistUrl(audioUrl) && !presentedSpotifyLogin &&
                !GOSpotify.isTokenValid(activity)
        if (outdated) {

            // A refresh that succeeds reloads the player through onTokenSwapped; a refresh that
            // fails opens the login screen.
            if (GOSpotify.canRefreshToken(activity)) {
                GOSpotify.refreshToken(activity, object : GOSpotify.TokenSwapListener {
                    override fun onSwapped() {
                        this@AudioPlayerFullFragmentNext.onTokenSwapped()
                    }

                    override fun onFailure() {
                        GOSpotify.login(activity)
                    }
                })
            } else if (!presentedSpotifyLogin) {
                GOSpotify.login(activity)
                presentedSpotifyLogin = true
            }

            return false
        }

        return if (!presentedSpotifyLogin) {
            super.isOutdated()
        } else false
    }


    override fun updateCurrentTrackZone(status: Int, sessionId: Int, bundle: Bundle) {
        val myActivity = activity ?: return
        // Returns early while a sync is pending and the playlist is still null or empty, so
        // nothing is drawn before the data arrives.
        if ((!(isSyncing && items != null && items?.size != 0) && isSyncing)) return

        // Update the UI of the current track if it's the same track, otherwise
        // show the "loading" state
        if (sessionId == this.sessionId) {
            // Status 3 is handled as a failure: it opens the Spotify login when the bundle asks
            // for it. Otherwise it shows a toast and, when no sync is pending, the error screen,
            // releasing the player.
            when (status) {
                0 -> viewModel?.currentTrackIdle()
                1 -> viewModel?.currentTrackPlaying()
                2 -> viewModel?.currentTrackLoading()
                3 -> {
                    if (bundle.getBoolean("needLoginKey", false)) {
                        GOSpotify.login(activity)
                    } else {
                        GCToastUtils.showShortToast(
                            myActivity,
                            GOTextManager.from(myActivity).getString(101105),
                            "ERROR_DEFAULT"
                        )
                        if (!isSyncing) {
                            showErrorAndRelease(Bundle.EMPTY)
                        }
                    }
                }
                else -> {}
            }
            mAudioManager.getCurrentTrack()?.let {
                viewModel?.setCurrentTrackView(it)
            }
        } else {
            // Another session is playing, so this screen stays in its loading state until its own
            // track is current.
            viewModel?.currentTrackLoading()
        }

    }

    /**
     * Recomputed on every read by building the syncing intent; non-null means the data comes from
     * a sync rather than the single URL.
     */
    private val isSyncing: Boolean
        get() = AudioUtils.getSyncingIntent(
            context,
            audioType,
            audioUrl,
            deezerTracks
        ) != null

    override fun onShowData(show: Boolean, resultData: Bundle) {
        super.onShowData(show, resultData)
        if (show && activity != null) {
            if (resultData.containsKey("com.allevan.android.goevent.service.RESULT")) {
                // The list is replaced on each result, and the adapter and list view are rebuilt
                // to match it.
                this.items = resultData.getParcelableArrayList("com.allevan.android.goevent.service.RESULT")

                playlistAdapter =
                    viewModel?.getAudioPlaylistAdapter(items as List<GOAudioTrackItem>)

                viewModel?.getSongListView()?.adapter = playlistAdapter

                // An empty result is treated as an error, and the player is released.
                if (items?.size == 0) {
                    showErrorAndRelease(Bundle.EMPTY)
                } else {
                    viewModel?.showTracks()
                    val trackSessionId = mAudioManager.getCurrentTrack()?.sessionId ?: -1
                    val state = mAudioManager.getPlayerStatus()

                    // Playback restarts from index 0 when another session is playing or a reload
                    // after login was requested; otherwise the running playback is left alone.
                    if (trackSessionId != sessionId || needsReload) {
                        mAudioManager.playItems(items, 0, arguments)
                        needsReload = false
                    }

                    updateCurrentTrackZone(state, trackSessionId, Bundle.EMPTY)
                    updateTracksZone(state, trackSessionId, Bundle.EMPTY)

                    // select the track being played
                    val currentTrack = mAudioManager.getPosition()
                    viewModel?.getSongListView()?.setSelection(currentTrack)
                }
            }
        }
    }

    override fun updateTracksZone(status: Int, sessionId: Int, bundle: Bundle) {
        // Ignores its arguments and only redraws the list so the adapter shows the player's latest
        // state.
        playlistAdapter?.notifyDataSetChanged()
    }

    // called by the player to update the progress ui
    override fun updateProgress(status: Int, sessionId: Int, bundle: Bundle) {
        if ((activity == null) || (view == null ) ||
            (!(isSyncing && items != null && items?.size != 0) && isSyncing)) return

        // We only update the UI if it's the same track
        if (sessionId == this.sessionId) {
            mAudioManager.getCurrentTrack()?.let { track ->
                val progress =
                    bundle.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0)

                val duration = track.trackDurationAsLong
                if (duration > 0) {
                    viewModel?.updateSongProgress((progress * 100 / duration).toInt())
                }

            }
        }
    }

    override fun onShowError(show: Boolean, resultData: Bundle) {
        super.onShowError(show, resultData)
        if (show && activity != null) {
            showErrorAndRelease(resultData)
        }
    }

    override fun onShowLoading(show: Boolean, resultData: Bundle) {
        super.onShowLoading(show, resultData)
        if (show) {
            viewModel?.currentTrackLoading()
        }
    }

    /**
     * Every event reaches the gesture detector, as onFling needs the move and ACTION_UP events
     * after ACTION_DOWN. All events are consumed, and UP triggers performClick() for
     * accessibility.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                v.performClick()
            }
        }

        return true
    }

    /* Event when receive a return from the spotify service */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        GOSpotify.onLoginActivityResult(
            context,
            requestCode,
            resultCode,
            intent,
            object : GOSpotifyListener {
                override fun onConnectionSucceed(requestCode: Int) {
                    this@AudioPlayerFullFragmentNext.onTokenSwapped()
                }

                override fun onConnectionFailed(requestCode: Int) {
                    this@AudioPlayerFullFragmentNext.onLoginFailed()
                }
            })

    }

    /**
     * Reloads the player after a successful Spotify login
     */
    private fun onTokenSwapped() {
        reloadAfterLogin()
    }

    /**
     * On spotify login failed, shows an error
     */
    private fun onLoginFailed() {
        onError()
    }

    /**
     * Shows the error in the view model, then releases the player so nothing keeps playing behind
     * the error screen.
     */
    private fun showErrorAndRelease(bundle: Bundle) {
        viewModel?.showError(bundle)
        mAudioManager.release(activity)
    }

    /** AudioServiceConnectionListener */

    override fun onError() {
        // Posted through the handler, so the toast runs on the looper of the thread that created
        // the fragment whatever thread calls this.
        handler.post {
            GCToastUtils.showShortToast(
                context,
                GOTextManager.from(context).getString(50701),
                "ERROR_DEFAULT"
            )
        }
    }

    override fun onComplete(bundle: Bundle?) {
        // Also posted, so the reload, which touches the view and the player, runs on the handler's
        // looper.
        handler.post { reloadAfterLogin() }
    }

    companion object {
        /**
         * Bundle key for presentedSpotifyLogin, written in onSaveInstanceState and read back in
         * onCreate.
         */
        private const val SAVE_PRESENTED_SPOTIFY_LOGIN = "didPresentSpotifyLogin"
    }

}
