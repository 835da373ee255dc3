/*
 * A popup-sized AbstractAudioPlayerFragment that keeps only the current-track zone, since its
 * tracks-zone and streaming-button layout ids are 0, and resolves no playlist. GCPopup drives it:
 * onOpen connects the player receiver, redraws from the current status and marks the fragment
 * active, and onClose undoes this. When the fragment is added to a popup that is already open,
 * refreshOnAttach defers the onOpen work to onActivityCreated. All drawing goes through
 * showStatus, which reads the status and current track from mAudioManager.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragment;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;

/**
 * Content of the menubar audio popup: the current track with its play / pause / stop button and
 * progress. With nothing loaded, the button opens the full player on the festival stream
 * (radio_url, else playlist_url). It follows the player only while the popup is open.
 */
public class AudioPlayerPopUpFragment extends AbstractAudioPlayerFragment implements GCPopup.GCPopupListener {

    private AudioPlayerButton playerButton;
    private View trackInfos;
    private TextView title;
    private TextView subtitle;
    private TextView loading;
    private TextView empty;
    /**
     * Set by refreshOnAttach and consumed once in onActivityCreated.
     */
    private boolean pendingOpen;

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }

    /**
     * The popup plays no playlist of its own, so it has nothing to resolve.
     */
    @Override
    public Intent getSyncingIntent() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates the zones, and mCurrentTrackZone is used only after this call, which is
        // why every lookup below comes after it.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final GOColorManager colorManager = GOColorManager.from(getContext());
        final GOTextManager textManager = GOTextManager.from(getContext());

        // Every view, including the empty text, is looked up inside the current-track zone.
        trackInfos = mCurrentTrackZone.findViewById(R.id.audioplayer_current_track_zone_track_infos);
        title = mCurrentTrackZone.findViewById(R.id.audioplayer_current_track_zone_title);
        subtitle = mCurrentTrackZone.findViewById(R.id.audioplayer_current_track_zone_subtitle);
        loading = mCurrentTrackZone.findViewById(R.id.audioplayer_current_track_zone_loading);
        empty = mCurrentTrackZone.findViewById(R.id.audioplayer_bottom_empty_text);
        // Uses the same colour key that tints the button drawables below, so the texts and icons
        // match.
        title.setTextColor(colorManager.getColor("audioPlayerFull_trackInfo_text"));
        subtitle.setTextColor(colorManager.getColor("audioPlayerFull_trackInfo_text"));
        loading.setTextColor(colorManager.getColor("audioPlayerFull_trackInfo_text"));
        empty.setTextColor(colorManager.getColor("audioPlayerFull_trackInfo_text"));
        // The loading and empty texts come from GOTextManager ids and are set once, here.
        loading.setText(textManager.getString(110));
        empty.setText(textManager.getString(101117));

        playerButton = mCurrentTrackZone.findViewById(R.id.audioplayer_current_track_zone_player_button);
        // Each button state gets its own image name, all tinted with the same text colour key.
        playerButton.setPlayDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_play", "audioPlayerFull_trackInfo_text"));
        playerButton.setPauseDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_pause", "audioPlayerFull_trackInfo_text"));
        playerButton.setStopDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_stop", "audioPlayerFull_trackInfo_text"));
        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Idle with no track leaves nothing to resume, so the tap opens the full player
                // instead. Any other case, including an error status or an idle player that still
                // has a track, toggles play and stop on the current track.
                if (mAudioManager.getPlayerStatus() == 0 && mAudioManager.getCurrentTrack() == null) {
                    openFullPlayer();
                } else {
                    mAudioManager.togglePlayStop();
                }
            }
        });

        // Draws the initial state at once, before any onOpen. It must come after every view above
        // is found, because showStatus uses them all.
        showStatus(mAudioManager.getPlayerStatus());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the deferred onOpen once, then clears the flag so a later onActivityCreated on the
        // same instance does not connect again.
        if (pendingOpen) {
            onOpen();
            pendingOpen = false;
        }
    }

    /**
     * For a fragment given to a popup that is already open: it starts following the player once
     * its activity exists.
     */
    public void refreshOnAttach() {
        pendingOpen = true;
    }

    @Override
    public void onOpen() {
        connect(getPlayerReceiver(), true, true);
        // The index -1 and the empty extra are ignored by this override, which only redraws from
        // the status.
        updateCurrentTrackZone(mAudioManager.getPlayerStatus(), -1, Bundle.EMPTY);
        onFragmentActive();
    }

    @Override
    public void onClose() {
        // Pairs with onOpen by disconnecting getPlayerReceiver() and marking the fragment
        // inactive, so a closed popup stops following the player.
        disconnect(getPlayerReceiver());
        onFragmentInactive();
    }

    @Override
    protected int getCurrentTrackZoneLayoutId() {
        return R.layout.audioplayer_popup_current_track_zone;
    }

    @Override
    protected int getTracksZoneLayoutId() {
        return 0;
    }

    @Override
    protected int getStreamingServiceButtonLayoutId() {
        return 0;
    }

    @Override
    public boolean isFull() {
        return false;
    }

    @Override
    protected void updateCurrentTrackZone(int status, int index, Bundle extra) {
        // Updates that arrive while no view exists are dropped. The next onCreateView or onOpen
        // redraws from the current status anyway.
        if (getView() != null) {
            showStatus(status);
        }
    }

    /**
     * Status 0 idle, 1 playing, 2 waiting, 3 error.
     */
    private void showStatus(int status) {
        switch (status) {
            case 1:
                // While playing, the button offers Pause only when the player reports that it
                // handles pause, and Stop otherwise.
                playerButton.setState(mAudioManager.isHandlingPause() ? AudioPlayerButton.State.Pause : AudioPlayerButton.State.Stop);
                break;
            case 2:
                playerButton.setState(AudioPlayerButton.State.Loading);
                break;
            // Idle (0) and error (3) both show Play; an error has no look of its own here.
            default:
                playerButton.setState(AudioPlayerButton.State.Play);
                break;
        }
        loading.setVisibility(status == 2 ? View.VISIBLE : View.GONE);

        final GOAudioTrackItem track = mAudioManager.getCurrentTrack();
        // With no track, the empty text shows unless the player is waiting. With a track and
        // status 2, the track infos and the empty text are both hidden, so only the loading text
        // is visible.
        if (track == null) {
            trackInfos.setVisibility(View.GONE);
            empty.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
        } else {
            title.setText(track.getTrackName());
            subtitle.setText(track.getArtistName());
            trackInfos.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateTracksZone(int status, int index, Bundle extra) {
        // The popup has no track list.
    }

    /**
     * The progress extra is the position in the track, in the unit of the track duration; the
     * button shows it as a percentage.
     */
    @Override
    protected void updateProgress(int status, int index, Bundle extra) {
        final GOAudioTrackItem track = mAudioManager.getCurrentTrack();
        // Progress is ignored when there is no view, no track or no extra.
        if (getView() == null || track == null || extra == null) {
            return;
        }
        // Example: duration 200000 and position 50000 give 50000 * 100 / 200000 = 25. Long
        // arithmetic keeps position * 100 from overflowing an int, and a zero or negative duration
        // skips the update, which avoids a division by zero.
        final long duration = track.getTrackDurationAsLong();
        if (duration > 0) {
            // Read as an int and widened to long; a missing key gives 0.
            final long position = extra.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0);
            playerButton.setProgress((int) (position * 100 / duration));
        }
    }

    private void openFullPlayer() {
        // Falls back to playlist_url only when radio_url is null or empty. If both are empty, the
        // empty URL is still passed on.
        String url = GOConfigManager.from(getContext()).getString("radio_url");
        if (TextUtils.isEmpty(url)) {
            url = GOConfigManager.from(getContext()).getString("playlist_url");
        }
        final Bundle args = new Bundle();
        args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
        // The audio type is derived from the URL by GOLinkRecognizer, so the full player receives
        // a type that matches the chosen link.
        args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOLinkRecognizer.getAudioTypeFromLink(url));
        args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
        final Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
        startActivity(intent);
    }
}
