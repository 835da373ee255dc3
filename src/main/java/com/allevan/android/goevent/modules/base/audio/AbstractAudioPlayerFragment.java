/*
 * Builds an audio player screen from a shared skeleton layout by filling its view stubs with
 * layouts the subclass supplies, then passes playback broadcasts to the subclass's update hooks.
 * onCreateView must run before the update hooks or fatalError touch the zone fields, and any zone
 * whose layout id is not positive stays null. The receiver sends state-change intents to both the
 * current-track and tracks updates, and progress intents to updateProgress. fatalError hides the
 * zones, fills the error view from a bundle and releases the audio manager.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public abstract class AbstractAudioPlayerFragment extends GOAudioPlayerFragment {

    protected View mCurrentTrackZone;
    protected View mTracksZone;
    protected View mStreamingZone;

    protected View mErrorView;

    /**
     * Status and id fall back to -1 when the intent lacks those extras, and extra is null when no
     * bundle was attached. Any action other than the two checked below is ignored.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final int status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
            final int id = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
            final Bundle extra = intent.getBundleExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE");
            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action)) {
                // Both zones are refreshed for each state change, current track first;
                // updateTracksZone still runs when no tracks layout was inflated, so mTracksZone
                // can be null there.
                updateCurrentTrackZone(status, id, extra);
                updateTracksZone(status, id, extra);
            } else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS".equals(action)) {
                updateProgress(status, id, extra);
            }
        }
    };

    /**
     * Returns the same receiver instance on every call, so whoever registers it can unregister
     * that same object.
     */
    protected BroadcastReceiver getPlayerReceiver() {
        return playerReceiver;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.audioplayer_skeleton, container, false);

        final int currentTrackZoneLayout = getCurrentTrackZoneLayoutId();
        // Only the current-track zone is required; a zero or negative id fails here, while the
        // tracks and streaming zones are just skipped and their fields left null.
        if (currentTrackZoneLayout <= 0) {
            throw new IllegalArgumentException("Your fragment need to have a currentZoneLayout!!!");
        }

        final ViewStub currentTrackStub = (ViewStub) v.findViewById(R.id.audioplayer_current_track_zone);
        // The layout must be set before inflate, which replaces the stub in the hierarchy and
        // returns the inflated root kept in the field.
        currentTrackStub.setLayoutResource(currentTrackZoneLayout);
        mCurrentTrackZone = currentTrackStub.inflate();

        final int tracksZoneLayout = getTracksZoneLayoutId();
        if (tracksZoneLayout > 0) {
            final ViewStub tracksStub = (ViewStub) v.findViewById(R.id.audioplayer_tracks_zone);
            tracksStub.setLayoutResource(tracksZoneLayout);
            mTracksZone = tracksStub.inflate();
        }

        final int streamingServiceButtonLayout = getStreamingServiceButtonLayoutId();
        if (streamingServiceButtonLayout > 0) {
            final ViewStub streamingServiceStub = (ViewStub) v.findViewById(R.id.audioplayer_streaming_service_zone);
            streamingServiceStub.setLayoutResource(streamingServiceButtonLayout);
            mStreamingZone = streamingServiceStub.inflate();
        }

        mErrorView = v.findViewById(R.id.audioplayer_error);
        // The error view is inflated only while it is still a stub, using the full or popup error
        // layout as isFull() says, and it stays hidden until fatalError shows it.
        if (mErrorView instanceof ViewStub) {
            ((ViewStub) mErrorView).setLayoutResource(isFull() ? R.layout.audioplayer_full_error : R.layout.audioplayer_popup_error);
            mErrorView = ((ViewStub) mErrorView).inflate();
            mErrorView.setVisibility(View.GONE);
        }

        return v;
    }

    protected abstract int getCurrentTrackZoneLayoutId();

    protected abstract int getTracksZoneLayoutId();

    protected abstract int getStreamingServiceButtonLayoutId();

    protected abstract void updateCurrentTrackZone(final int status, final int index, final Bundle extra);

    protected abstract void updateTracksZone(final int status, final int index, final Bundle extra);

    protected abstract void updateProgress(final int status, final int index, final Bundle extra);

    @Override
    public boolean isFastBackgroundDrawingRequested() {
        return false;
    }

    public abstract boolean isFull();

    protected final void fatalError(final Context context) {
        // Bundle.EMPTY has no title or subtitle, so getString gives null and both error labels end
        // up with no text.
        fatalError(context, Bundle.EMPTY);
    }

    protected final void fatalError(final Context context, final Bundle errorExtras) {
        // Views are changed only while the fragment's view exists; the streaming zone is left
        // visible. The audio manager release below runs either way.
        if (getView() != null) {
            if (mCurrentTrackZone != null)
                mCurrentTrackZone.setVisibility(View.GONE);
            if (mTracksZone != null)
                mTracksZone.setVisibility(View.GONE);
            if (mErrorView != null) {
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_title)).setText(errorExtras.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"));
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_title)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_subtitle)).setText(errorExtras.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"));
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_subtitle)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
                mErrorView.setVisibility(View.VISIBLE);
            }
        }
        if (mAudioManager != null)
            mAudioManager.release(getActivity());
    }

}
