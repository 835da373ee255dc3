/*
 * A single app-wide player that owns at most one MediaPlayer, for the current track of a queue.
 * playItems() fills the queue and calls startCurrent(), which releases any earlier player,
 * prepares a new one asynchronously and moves on to the next track when one completes. Every
 * status change goes through setStatus(), which broadcasts the state and runs a main-thread ticker
 * that broadcasts progress while playing. The static helpers act on the existing instance without
 * creating one, so they do nothing before from() has been called.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's audio player: it plays a queue of tracks (GOAudioTrackItem) with a MediaPlayer, one
 * after the other, and tells the screens what it does through the broadcasts
 * ACTION_PLAYBACK_STATE_CHANGED and ACTION_PLAYBACK_PROGRESS (categories: the package name and
 * CATEGORY_AUDIO_SERVICE), with the extras EXTRA_STATUS (STATUS_*), EXTRA_ID (the session id of
 * the track) and EXTRA_BUNDLE (EXTRA_PROGRESS, the position in milliseconds). The arguments of the
 * screen that started the queue are kept as the background arguments, to reopen it. The partner
 * popups of the main screen are asked for with the local broadcasts ACTION_STREAMING_QOBUZ_POPUP
 * (a Qobuz link, which cannot be streamed here) and ACTION_STREAMING_DEEZER_POPUP (the end of a
 * Deezer preview for a user not logged in to Deezer, until that popup has been shown once).
 */
public class GOAudioManager implements GOManager {

    private static final String TAG = "GOAudioManager";

    public static final String ACTION_PLAYBACK_STATE_CHANGED = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED";
    public static final String ACTION_PLAYBACK_PROGRESS = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS";
    public static final String ACTION_STREAMING_QOBUZ_POPUP = "com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP";
    public static final String ACTION_STREAMING_DEEZER_POPUP = "com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP";
    public static final String CATEGORY_AUDIO_SERVICE = "com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE";
    public static final String EXTRA_STATUS = "com.allevan.android.goevent.gcframework.audio.STATUS";
    public static final String EXTRA_ID = "com.allevan.android.goevent.gcframework.audio.ID";
    public static final String EXTRA_BUNDLE = "com.allevan.android.goevent.gcframework.audio.BUNDLE";
    public static final String EXTRA_PROGRESS = "com.allevan.android.goevent.gcframework.audio.PROGRESS";

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_ERROR = 3;

    /**
     * Milliseconds between progress broadcasts, as used by postDelayed.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private static GOAudioManager instance = null;

    private final Context context;
    /**
     * Built on the main looper, so the progress ticker always runs on the main thread, whichever
     * thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<GOAudioTrackItem> items = new ArrayList<>();
    /**
     * Index into items. It is 0 with an empty queue, so getCurrentTrack() checks it against the
     * size.
     */
    private int position = 0;
    private Bundle backgroundArgs;

    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next releasePlayer(). Duration, pause and resume are
     * used only while it holds.
     */
    private boolean prepared = false;
    /**
     * Set only by a pause in togglePlayStop(). A finished or stopped track therefore replays from
     * the start rather than resuming.
     */
    private boolean paused = false;
    private int status = STATUS_IDLE;

    /**
     * Reposts itself every PROGRESS_INTERVAL while playing. The first check ends the loop once the
     * status leaves STATUS_PLAYING or the player is released.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && status == STATUS_PLAYING) {
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_PROGRESS, mediaPlayer.getCurrentPosition());
                broadcast(ACTION_PLAYBACK_PROGRESS, bundle);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private GOAudioManager(Context context) {
        // The application context is kept, so the singleton holds no screen.
        this.context = context.getApplicationContext();
    }

    public static GOAudioManager from(Context context) {
        if (instance == null) {
            instance = new GOAudioManager(context);
        }
        return instance;
    }

    /*
     * Queue
     */

    /** Arguments of the screen that started the current queue, null without one. */
    public static Bundle getBackgroundArgs() {
        return instance != null ? instance.backgroundArgs : null;
    }

    /** True when there is a queue to play. */
    public static boolean hasItems() {
        return instance != null && !instance.items.isEmpty();
    }

    /** Forgets the queue and its arguments (the player itself keeps playing until stopped). */
    public static void clear() {
        if (instance != null) {
            // Only the queue state is cleared; status and any MediaPlayer are left alone.
            // getCurrentTrack() then returns null, and broadcasts carry an id of -1.
            instance.items.clear();
            instance.position = 0;
            instance.backgroundArgs = null;
        }
    }

    public GOAudioTrackItem getCurrentTrack() {
        // Null past the end, which includes an empty queue.
        return position < items.size() ? items.get(position) : null;
    }

    /** Index of the current track in the queue. */
    public int getPosition() {
        return position;
    }

    public int getPlayerStatus() {
        return status;
    }

    public boolean isCurrentItem(GOAudioTrackItem item) {
        GOAudioTrackItem current = getCurrentTrack();
        // Tracks are matched by URL, not by identity: two items with the same URL both count as
        // current.
        return current != null && item != null && current.getTrackUrl() != null && current.getTrackUrl().equals(item.getTrackUrl());
    }

    /** True when the current track can be paused: it has a duration (a live stream has none). */
    public boolean isHandlingPause() {
        // getDuration() is read only on a prepared player. A live stream reports no positive
        // duration, so togglePlayStop() stops it instead of pausing.
        return mediaPlayer != null && prepared && mediaPlayer.getDuration() > 0;
    }

    /** Plays the tracks from the given index. */
    public void playItems(List<GOAudioTrackItem> tracks, int index, Bundle args) {
        // The caller's list is copied in, so later changes to it do not alter the queue. A null
        // list gives an empty queue.
        items.clear();
        if (tracks != null) {
            items.addAll(tracks);
        }
        // The index is clamped into the queue: 5 with 3 tracks gives 2, and -1 gives 0. An empty
        // queue gives max(0, min(index, -1)) = 0, which startCurrent() finds empty and reports as
        // STATUS_IDLE.
        position = Math.max(0, Math.min(index, items.size() - 1));
        // A copy is stored, so later changes to the caller's Bundle do not reach the stored
        // arguments.
        backgroundArgs = args != null ? new Bundle(args) : null;
        startCurrent();
    }

    public void playItem(GOAudioTrackItem track, Bundle args) {
        playItems(Collections.singletonList(track), 0, args);
    }

    /*
     * Playback
     */

    private void startCurrent() {
        // Any old player is released first, so at most one MediaPlayer exists at a time.
        releasePlayer();
        GOAudioTrackItem track = getCurrentTrack();
        if (track == null || track.getTrackUrl() == null) {
            setStatus(STATUS_IDLE);
            return;
        }
        // This audio type is never played: only the popup request is sent, and no player is
        // created.
        if (track.getAudioType() == GOAudioConstants.AudioType.AudioTypeQobuz) {
            broadcastPopup(ACTION_STREAMING_QOBUZ_POPUP);
            setStatus(STATUS_IDLE);
            return;
        }
        // STATUS_WAITING covers preparation and is broadcast before prepareAsync() starts.
        setStatus(STATUS_WAITING);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Marks the player ready for pause, resume and duration checks before playback
                // begins.
                prepared = true;
                player.start();
                setStatus(STATUS_PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                GOAudioTrackItem current = getCurrentTrack();
                // The popup request is sent when a track of this type ends, there is no valid
                // Deezer session, and the shared-preference flag says the popup was not yet shown.
                // This code only reads the flag. Playback moves on either way.
                if (current != null && current.getAudioType() == GOAudioConstants.AudioType.AudioTypeDeezerPlaylist
                        && !GODeezer.from(context).isSessionValid()
                        && !new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getBoolean(GOUtils.getDeezerPopupShown(), false)) {
                    broadcastPopup(ACTION_STREAMING_DEEZER_POPUP);
                }
                // Plays the next track when there is one. Otherwise the player is released and
                // position stays on the last track, so togglePlayStop() replays it.
                if (position + 1 < items.size()) {
                    position++;
                    startCurrent();
                } else {
                    releasePlayer();
                    setStatus(STATUS_IDLE);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Log.e(TAG, "Playback error " + what + "/" + extra);
                releasePlayer();
                setStatus(STATUS_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and the queue does not advance after a failure.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(track.getTrackUrl());
            // Asynchronous: onPrepared or onError follows later. The catch covers only failures
            // raised while setting the source and starting preparation.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Cannot play " + track.getTrackUrl(), e);
            releasePlayer();
            setStatus(STATUS_ERROR);
        }
    }

    /**
     * Playing: pauses (stops a live stream). Otherwise: resumes or replays the current track.
     */
    public void togglePlayStop() {
        // In STATUS_WAITING the player is not prepared yet, so isHandlingPause() is false and this
        // branch stops instead of pausing.
        if (status == STATUS_PLAYING || status == STATUS_WAITING) {
            if (isHandlingPause()) {
                mediaPlayer.pause();
                paused = true;
                setStatus(STATUS_IDLE);
            } else {
                stop();
            }
        } else if (mediaPlayer != null && prepared && paused) {
            paused = false;
            mediaPlayer.start();
            setStatus(STATUS_PLAYING);
        } else {
            // Covers a track that was stopped, finished, failed or never started: it plays again
            // from the start with a new player.
            startCurrent();
        }
    }

    public void stop() {
        // The queue and position are kept, so a later togglePlayStop() replays the same track.
        releasePlayer();
        setStatus(STATUS_IDLE);
    }

    /** The screen playing gives the player up: playback stops and the queue is dropped. */
    public void release(Context context) {
        stop();
        // Dropping the queue also forgets the background arguments.
        clear();
    }

    private void releasePlayer() {
        // The ticker is removed before the player goes, so no tick reads a released player.
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
    }

    private void setStatus(int newStatus) {
        // Every call broadcasts, even when the status has not changed.
        status = newStatus;
        broadcast(ACTION_PLAYBACK_STATE_CHANGED, null);
        // Removed first so that only one ticker loop runs. When playing, a new loop is posted at
        // once, so the first progress broadcast comes without waiting a full interval.
        handler.removeCallbacks(progressTicker);
        if (status == STATUS_PLAYING) {
            handler.post(progressTicker);
        }
    }

    private void broadcast(String action, Bundle bundle) {
        GOAudioTrackItem track = getCurrentTrack();
        // Carries two categories and setPackage, so only receivers in this app whose filters list
        // both categories get it.
        Intent intent = new Intent(action)
                .addCategory(context.getPackageName())
                .addCategory(CATEGORY_AUDIO_SERVICE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_ID, track != null ? track.getSessionId() : -1)
                .putExtra(EXTRA_BUNDLE, bundle != null ? bundle : new Bundle());
        context.sendBroadcast(intent);
    }

    private void broadcastPopup(String action) {
        // Local, in-process broadcasts, with no status or id extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action)
                .addCategory(context.getPackageName())
                .addCategory(CATEGORY_AUDIO_SERVICE));
    }

    /** Nothing here comes from the data: playback goes on across data updates. */
    @Override
    public void flush(Context context) {
    }
}
