/*
 * Bottom audio player fragment that picks a view model by the current track's streaming service,
 * or by partner flags when nothing is playing, and shows the view that model creates. Playback
 * broadcasts from the base receiver become view-model calls for status and progress, while onOpen
 * and onClose attach and detach that receiver. The inflater and container kept from onCreateView
 * let setUserVisibleHint rebuild the view after choosing the model again. Config decides the sync
 * source, and result tracks delivered through onShowData are handed to the audio manager to play.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.gcframework.widget.GCPopup
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.StreamingServiceType
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragmentNext
import com.allevan.android.goevent.modules.base.audio.AudioUtils
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerBasicBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerPartnerBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyBasicBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyPartnerBottomPlayerViewModel

class AudioPlayerBottomFragmentNext : AbstractAudioPlayerFragmentNext(),
        GCPopup.GCPopupListener {

    /**
     * Set in onCreateView from radio_url, or from playlist_url when that is empty; read by
     * getSyncingIntent.
     */
    private var streamUrl: String? = null
    private var audioType: AudioType? = null
    private var viewModel: BottomPlayerViewModelInterface? = null
    /**
     * Set by refreshOnAttach so onOpen runs once the activity exists, then cleared.
     */
    private var pendingOpen: Boolean = false
    private var tracks: ArrayList<GOAudioTrackItem>? = null


    override fun getMetricsViewName(): String {
        return "NO_ANALYTICS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel(){

        // With a current track, a service type that is null or not matched below leaves model
        // null, so every viewModel?. call in this class becomes a no-op.
        viewModel = if(mAudioManager.getCurrentTrack()!=null){
            var model: BasicBottomPlayerViewModel? = null
            val streamingServiceType: StreamingServiceType? = GOLinkRecognizer.getStreamingServiceType(mAudioManager.getCurrentTrack()?.getAudioType());
            if(streamingServiceType!= null) when (streamingServiceType) {
                StreamingServiceType.AppleMusic -> {
                    model = AppleMusicBottomPlayerViewModel(activity, mAudioManager)
                }
                StreamingServiceType.Direct -> {
                    model = BasicBottomPlayerViewModel(activity, mAudioManager)
                }
                StreamingServiceType.Spotify -> {
                    model = SpotifyBasicBottomPlayerViewModel(activity, mAudioManager)
                }
                StreamingServiceType.SpotifyPartner -> {
                    model = SpotifyPartnerBottomPlayerViewModel(activity, mAudioManager)
                }
                StreamingServiceType.Deezer -> {
                    model = DeezerBasicBottomPlayerViewModel(activity, mAudioManager)
                }
                StreamingServiceType.DeezerPartner -> {
                    model = DeezerPartnerBottomPlayerViewModel(activity, mAudioManager)
                }
                StreamingServiceType.Soundcloud -> {
                    model = SoundcloudBottomPlayerViewModel(activity, mAudioManager)
                }
                StreamingServiceType.Qobuz -> {
                    model = QobuzBottomPlayerViewModel(activity, mAudioManager)
                }
            }

            model
        }else {
            // Without a current track the Deezer partner check wins over the Spotify one, falling
            // back to the basic model.
            if(PartnerManager.instance.isDeezerPartner){
                DeezerPartnerBottomPlayerViewModel(activity, mAudioManager)
            }else if(PartnerManager.instance.isSpotifyPartner) {
                SpotifyPartnerBottomPlayerViewModel(activity, mAudioManager)
            }else {
                BasicBottomPlayerViewModel(activity, mAudioManager)
            }
        }
    }

    private fun createServiceView(inflater: LayoutInflater?, container: ViewGroup?) =
        viewModel?.createStreamingServiceView(inflater, container)

    /**
     * Captured in onCreateView and reused when the view is rebuilt; before that they are null.
     */
    private var layoutInflater: LayoutInflater? = null
    private var container: ViewGroup? = null
    private var savedState: Bundle? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        initViewModel()
        // Old children are cleared before the new model's view is added, so repeated visibility
        // changes do not stack views; with no view yet, both steps are skipped.
        view.let { if (it is ViewGroup) it.removeAllViews() }
        val view = createServiceView(layoutInflater, container)
        (getView() as? ViewGroup?)?.addView(view)
        // Passing -1 and an empty bundle refreshes the new model from the manager's current status
        // without session data.
        updateCurrentTrackZone(mAudioManager.getPlayerStatus(), -1, Bundle.EMPTY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutInflater = inflater
        this.container = container
        this.savedState = savedInstanceState
        val view = createServiceView(inflater, container)

        // The radio stream is preferred: only an empty radio_url switches to playlist_url and the
        // playlist audio type.
        streamUrl = GOConfigManager.from(activity).getString("radio_url");
        audioType = GOAudioConstants.AudioType.AudioTypeDeezerLive
        if(TextUtils.isEmpty(streamUrl)){
            streamUrl = GOConfigManager.from(activity).getString("playlist_url");
            audioType = GOAudioConstants.AudioType.AudioTypeDeezerPlaylist
        }

        return view
    }

    override fun updateCurrentTrackZone(status: Int, sessionId: Int, args: Bundle) {
        if (activity == null || view == null) {
            return
        }

        // Status codes map to model states as 0 idle, 2 waiting, 1 playing, 3 error; any other
        // value skips the state change but still refreshes the current track.
        when (status) {
            0 -> viewModel?.setIdleTrack(mAudioManager)
            2 -> viewModel?.setWaitingTrack(mAudioManager)
            1 -> viewModel?.setPlayingTrack(mAudioManager)
            3 -> viewModel?.setErrorTrack(mAudioManager)
        }
        viewModel?.updateCurrentTrack(mAudioManager)
    }

    override fun updateTracksZone(status: Int, sessionId: Int, args: Bundle) { }

    override fun updateProgress(status: Int, sessionId: Int, args: Bundle) {
        if (activity == null || view ==  null) { return }

        val track = mAudioManager.getCurrentTrack()
        if (track == null) {
            return
        }

        // A missing progress extra counts as position 0.
        val position = args.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0)
        val duration = track.getTrackDurationAsLong()
        // Guards the division below against a zero duration and skips tracks with no known length.
        if (duration <= 0) { return }
        // Percentage of the track played, truncated: position 45000 with duration 180000 gives
        // 4500000 / 180000 = 25.
        val progress = position * 100 / duration
        viewModel?.updateTrackProgress(progress.toInt())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs the open deferred by refreshOnAttach, now that activity is set and
        // updateCurrentTrackZone will not return early.
        if(pendingOpen){
            onOpen()
            pendingOpen = false
        }
    }

    override fun onOpen() {
        connect(playerReceiver, true, true)
        updateCurrentTrackZone(mAudioManager.getPlayerStatus(), -1, Bundle.EMPTY)
        onFragmentActive()
    }

    override fun onClose() {
        disconnect(playerReceiver)
        onFragmentInactive()
    }

    /**
     * Releases the view model, then detaches the receiver the same way onClose does.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
        disconnect(playerReceiver)
    }

    override fun getSyncingIntent(): Intent? {
        // Audio type and stream URL are null until onCreateView has run.
        return AudioUtils.getSyncingIntent(context, audioType, streamUrl)
    }

    override fun onShowData(show: Boolean, resultData: Bundle) {
        super.onShowData(show, resultData)
        if (!show || activity == null || view == null) {
            return
        }

        if (resultData.containsKey("com.allevan.android.goevent.service.RESULT")) {
            tracks = resultData.getParcelableArrayList("com.allevan.android.goevent.service.RESULT")
            // An empty result list stops here; a null one still goes on to playItems.
            if (tracks != null && tracks!!.size == 0) { return }

            //Save the current track and status:
            val currentTrack = mAudioManager.getCurrentTrack()
            // Status and session id are read before playItems so the zone updates receive the
            // pre-play state; with no current track the id is -1.
            val previousId = if(currentTrack!=null) currentTrack.sessionId else -1
            val status = mAudioManager.getPlayerStatus()

            // Playback starts at index 0 of the results, passing the fragment's arguments along.
            mAudioManager.playItems(tracks, 0, arguments)
            updateCurrentTrackZone(status, previousId, Bundle.EMPTY)
            updateTracksZone(status, previousId, Bundle.EMPTY)
        }
    }

    /**
     * Call before the activity is created; onActivityCreated then performs onOpen and clears the
     * flag.
     */
    fun refreshOnAttach(){
        pendingOpen = true
    }

}
