/*
 * A mutable holder for one Discover cell, filled field by field by its caller and read when the
 * row is bound. Only isHeadliner changes the row type it reports.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

import java.util.Date;

/**
 * One Discover cell: an event, artist or venue (type, id), its image and texts, its place in the
 * festival period, and the first audio link it carries with the state of its play button.
 */
public class CellModel extends Model {

    public int type;
    public String title;
    public String subtitle;
    public String photoSuffix;
    public boolean isHeadliner;
    public int onAir;
    public int tagColor;
    public Date startDate;
    public Date startDateTime;
    public String audioUrl;
    public GOAudioConstants.AudioType audioType;
    /**
     * 0 stopped, 1 playing, 2 loading.
     */
    public int playerButtonStatus;

    /**
     * A headliner cell reports HEADLINER_CELL_TYPE and any other cell reports CELL_TYPE, so
     * flipping isHeadliner changes which kind of row the cell asks for.
     */
    @Override
    public int getModelType() {
        return isHeadliner ? DiscoverAdapter.HEADLINER_CELL_TYPE : DiscoverAdapter.CELL_TYPE;
    }
}
