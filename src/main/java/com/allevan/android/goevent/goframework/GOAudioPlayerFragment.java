/*
 * Connects a player screen to two channels. Receivers passed to connect are registered on the
 * application context and kept in a set, so each is registered at most once and disconnect
 * unregisters only what connect registered. Track loading goes through a
 * GCDetachableResultReceiver created in onCreate: onStart calls reloadData while isOutdated is
 * true, and the service's status codes come back to onReceiveResult. A finished load sets
 * dataLoaded, so later starts skip loading. Subclasses supply getSyncingIntent and override the
 * three onShow hooks.
 */
package com.allevan.android.goevent.goframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the audio player screens.
 * <ul>
 * <li>It listens to the broadcasts of the audio service (connect / disconnect).</li>
 * <li>When getSyncingIntent gives a playlist service to run, it starts it on start while the data
 * is outdated (reloadData), and reports the service's answers through onShowLoading, onShowData
 * and onShowError (status 1 running, 3 finished with the tracks, 2 error).</li>
 * </ul>
 */
public abstract class GOAudioPlayerFragment extends GOFragment implements GCDetachableResultReceiver.Receiver {

    public static final String ACTION_PLAYBACK_STATE_CHANGED = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED";
    public static final String ACTION_PLAYBACK_PROGRESS = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS";
    public static final String CATEGORY_AUDIO_SERVICE = "com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE";

    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_ERROR = 2;
    private static final int STATUS_FINISHED = 3;

    protected GOAudioManager mAudioManager;

    /**
     * Taken in onAttach so registrations are not bound to the activity; it is null before the
     * first attach, and connect does nothing then.
     */
    private Context appContext;
    private final Set<BroadcastReceiver> connectedReceivers = new HashSet<>();
    private GCDetachableResultReceiver syncReceiver;
    /**
     * Set only by a finished load; an error leaves it false, so the next onStart tries again.
     */
    private boolean dataLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
        mAudioManager = GOAudioManager.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler takes the looper of the thread running onCreate.
        syncReceiver = new GCDetachableResultReceiver(new Handler());
        syncReceiver.setReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isOutdated()) {
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the receiver, which the service may still hold through the
        // intent.
        syncReceiver.clearReceiver();
    }

    /**
     * Registers receiver for the playback state changes and/or the playback progress of the audio
     * service. A receiver already connected is left as it is.
     */
    protected void connect(BroadcastReceiver receiver, boolean playbackState, boolean progress) {
        if (appContext == null || connectedReceivers.contains(receiver)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        if (playbackState) {
            filter.addAction(ACTION_PLAYBACK_STATE_CHANGED);
        }
        if (progress) {
            filter.addAction(ACTION_PLAYBACK_PROGRESS);
        }
        // An incoming intent matches only when each of its categories is one of those listed here.
        filter.addCategory(appContext.getPackageName());
        filter.addCategory(CATEGORY_AUDIO_SERVICE);
        // From API level 33, registerReceiver must state whether the receiver is exported; here it
        // is kept private to the app.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        connectedReceivers.add(receiver);
    }

    /**
     * Unregisters a receiver registered by connect; does nothing for one that is not.
     */
    protected void disconnect(BroadcastReceiver receiver) {
        if (connectedReceivers.remove(receiver)) {
            appContext.unregisterReceiver(receiver);
        }
    }

    /**
     * @return the intent of the service loading the screen's tracks, null when there is nothing to
     * load.
     */
    protected Intent getSyncingIntent() {
        return null;
    }

    /**
     * @return true when the tracks must be (re)loaded: there is something to load and it has not
     * been loaded yet.
     */
    protected boolean isOutdated() {
        // With the default getSyncingIntent, which returns null, this is always false, so onStart
        // loads nothing for a subclass that does not override it.
        return !dataLoaded && getSyncingIntent() != null;
    }

    /**
     * Starts the syncing service, whose answers come back to onReceiveResult.
     */
    protected void reloadData() {
        Intent intent = getSyncingIntent();
        // Without an activity no service can be started, so the call is dropped and dataLoaded
        // stays false.
        if (intent == null || getActivity() == null) {
            return;
        }
        // The receiver travels in the intent so the service can post its status codes back to
        // onReceiveResult.
        intent.putExtra(GCSyncService.EXTRA_STATUS_RECEIVER, syncReceiver);
        getActivity().startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The hooks always receive a Bundle, never null.
        Bundle data = resultData != null ? resultData : Bundle.EMPTY;
        switch (resultCode) {
            case STATUS_RUNNING:
                onShowLoading(true, data);
                break;
            // For example, code 3 marks the data loaded, hides the loading state and shows the
            // data, so the hooks run with dataLoaded already true.
            case STATUS_FINISHED:
                dataLoaded = true;
                onShowLoading(false, data);
                onShowData(true, data);
                break;
            case STATUS_ERROR:
                onShowLoading(false, data);
                onShowError(true, data);
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }

    /** The syncing service is (show true) or is no longer (show false) running. */
    protected void onShowLoading(boolean show, Bundle resultData) {
    }

    /** The syncing service finished; resultData holds the tracks. */
    protected void onShowData(boolean show, Bundle resultData) {
    }

    /** The syncing service failed; resultData holds the error texts. */
    protected void onShowError(boolean show, Bundle resultData) {
    }
}
