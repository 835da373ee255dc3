/*
 * Fragment that shows the Discover grid and plays a cell's audio from its play button. On
 * onActivityCreated it runs a DiscoverProvider, which calls back discoverCellsLoaded or
 * discoverCellsLoadError to fill the shared DiscoverAdapter. When a play button is pressed,
 * onStartNew either plays the link directly or, when the adapter gives a syncing intent, reloads
 * data and plays the tracks from onShowData. Player status callbacks from the base class drive the
 * playing cell's button state. playingCell ties a pending sync result to the cell that asked for
 * it.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragmentNext;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

/**
 * The Discover screen: a two-column grid of the discoverable events and artists (or shows during
 * the festival) given by the provider, with headers and an ad. A cell opens its detail; its play
 * button plays the cell's first audio link, through the playlist services when the link needs
 * resolving into tracks.
 */
public class DiscoverFragment extends AbstractAudioPlayerFragmentNext implements DiscoverProviderListener,
        DiscoverAdapter.CellClickListener, DiscoverAdapter.PlayButtonClickListener {

    private static final int SPAN_COUNT = 2;

    private DiscoverProvider provider;
    private DiscoverAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Set on each play request and read when the sync result arrives, so the tracks are started
     * with that cell's player args.
     */
    private CellModel playingCell;
    /**
     * Both wide flags are read from config once per onCreateView, not on every span lookup.
     */
    private boolean wideCell;
    private boolean wideHeadlinerCell;

    /**
     * A new provider is created on each call; onActivityCreated calls it once and keeps the
     * result.
     */
    public DiscoverProvider getProvider() {
        return new DiscoverProvider(getActivity());
    }

    public boolean useWideCell() {
        return GOConfigManager.from(getContext()).getBoolean("discover_use_wide_images");
    }

    public boolean useWideHeadlinerCell() {
        return GOConfigManager.from(getContext()).getBoolean("discover_use_wide_headliner_images");
    }

    @Override
    public String getMetricsViewName() {
        return "/discover";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment and reused when the view is recreated; the span
        // lookup reads its view types.
        adapter = new DiscoverAdapter(getActivity());
        adapter.setCellListener(this);
        adapter.setPlayButtonListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        wideCell = useWideCell();
        wideHeadlinerCell = useWideHeadlinerCell();

        layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // Headers and ads take the whole row; a cell takes one column, or the row when wide.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with wideCell false, a regular cell takes 1 of 2 columns, so two cells
                // share a row; with it true, each cell fills the row.
                switch (adapter.getItemViewType(position)) {
                    case DiscoverAdapter.CELL_TYPE:
                        return wideCell ? SPAN_COUNT : 1;
                    case DiscoverAdapter.HEADLINER_CELL_TYPE:
                        return wideHeadlinerCell ? SPAN_COUNT : 1;
                    default:
                        return SPAN_COUNT;
                }
            }
        });

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set before run() so that the provider's results reach this fragment.
        provider = getProvider();
        provider.setDiscoverListener(this);
        provider.run();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player receiver is connected only between onStart and onStop, so status updates stop
        // while the fragment is not started.
        connect(getPlayerReceiver(), true, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        disconnect(getPlayerReceiver());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, provider results no longer call back into this fragment, whose views are
        // gone.
        provider.unsetDiscoverListener();
    }

    @Override
    public void refreshAfterOTA() {
        // Reloads the grid with the current provider and listener.
        provider.run();
    }

    // DiscoverProviderListener

    @Override
    public void discoverCellsLoaded(@NonNull ArrayList<Model> models, @Nullable Integer currentDuringHeaderPosition) {
        // The models are replaced, so any playing mark refers to an old cell and is cleared. An
        // offset of 0 puts the current header at the top of the grid.
        adapter.setCurrentPeriod(provider.getState());
        adapter.unsetPlayingCell();
        adapter.setCellModels(models);
        adapter.notifyDataSetChanged();
        if (currentDuringHeaderPosition != null) {
            layoutManager.scrollToPositionWithOffset(currentDuringHeaderPosition, 0);
        }
    }

    @Override
    public void discoverCellsLoadError() {
        adapter.unsetPlayingCell();
        // An error shows an empty grid rather than the previous cells.
        adapter.setCellModels(new ArrayList<Model>());
        adapter.notifyDataSetChanged();
    }

    // DiscoverAdapter listeners

    @Override
    public void onCLick(CellModel cell) {
        Bundle args = new Bundle();
        // The detail screen class is chosen by the cell type, and the screen gets the id and type
        // as extras.
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", cell.getId());
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", cell.type);
        startFragment(this, DetailViewConfiguration.getDetailClassForType(cell.type), args);
    }

    @Override
    public void onToggleCurrent() {
        mAudioManager.togglePlayStop();
    }

    /**
     * A link that resolves into tracks (Spotify, Deezer playlist, Apple Music, podcast) is synced
     * first and played in onShowData; any other link is played as is.
     */
    @Override
    public void onStartNew(CellModel newModel) {
        playingCell = newModel;
        // The adapter's intent for the pressed cell decides whether a sync is needed. When it is,
        // reloadData starts the sync, and the outcome arrives in onShowData or onShowError.
        if (getSyncingIntent() != null) {
            reloadData();
        } else {
            // The share URL is the cell's link itself.
            GOAudioTrackItem item = new GOAudioTrackItem(newModel.audioType, newModel.audioUrl);
            item.setShareURL(newModel.audioUrl);
            mAudioManager.playItem(item, playerArgs(newModel));
        }
    }

    // Audio

    @Override
    public Intent getSyncingIntent() {
        return adapter.getIntentForPlayingCell();
    }

    @Override
    public void onShowData(boolean show, @NonNull Bundle resultData) {
        super.onShowData(show, resultData);
        // Results that are hidden, that arrive with no cell pending, or that lack the result list
        // are ignored.
        if (!show || playingCell == null || !resultData.containsKey("com.allevan.android.goevent.service.RESULT")) {
            return;
        }
        ArrayList<GOAudioTrackItem> tracks = resultData.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");
        // An empty result puts the cell's button back to 0 (idle); otherwise playback starts at
        // the first track.
        if (tracks == null || tracks.isEmpty()) {
            adapter.setPlayingCellPlayerButtonState(0);
        } else {
            mAudioManager.playItems(tracks, 0, playerArgs(playingCell));
        }
    }

    @Override
    public void onShowError(boolean show, @NonNull Bundle resultData) {
        super.onShowError(show, resultData);
        // Once the fragment is detached there is no context for the toast or the fallback text, so
        // nothing is done.
        if (!show || getActivity() == null) {
            return;
        }
        adapter.setPlayingCellPlayerButtonState(0);
        // The service's error subtitle is preferred, and text 101105 from the text manager is used
        // when it is empty.
        String message = resultData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE");
        if (TextUtils.isEmpty(message)) {
            message = GOTextManager.from(getActivity()).getString(101105);
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Player status 0 idle, 1 playing, 2 waiting, 3 error; an error shows the cell as stopped.
     */
    @Override
    protected void updateCurrentTrackZone(int status, int sessionId, @NonNull Bundle args) {
        // Only 3 is changed: an error shows 0, while 1 and 2 pass through as they are.
        adapter.setPlayingCellPlayerButtonState(status == 3 ? 0 : status);
    }

    @Override
    protected void updateProgress(int status, int sessionId, @NonNull Bundle args) {
        // Cells show no progress.
    }

    @Override
    protected void updateTracksZone(int status, int sessionId, @NonNull Bundle args) {
        // Cells show no track list.
    }

    /**
     * Kept by the audio manager for the full player, which reopens the same link from them.
     */
    private Bundle playerArgs(CellModel model) {
        Bundle args = new Bundle();
        args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", model.audioType);
        args.putString("com.allevan.android.goevent.args.AUDIO_URL", model.audioUrl);
        return args;
    }
}
