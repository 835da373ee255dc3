/*
 * Keeps references to the views of one Discover cell so the adapter can bind a model without
 * repeated lookups: the image and its two overlays, the title and subtitle, a tag view, and the
 * play button. The views are found once in the constructor and never replaced.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;

/**
 * Views of a Discover cell (layout discover_cell).
 */
public class DiscoverCellHolder extends RecyclerView.ViewHolder {

    private final FrameLayout foreground;
    private final ImageView image;
    private final ImageView overlay;
    private final ImageView onAirOverlay;
    private final TextView title;
    private final TextView subtitle;
    private final View tag;
    /**
     * Typed as DiscoverPlayerButton, so the view at discover_cell_player_button must be that
     * class; otherwise the cast in the constructor throws.
     */
    private final DiscoverPlayerButton playerButton;

    /**
     * Each id missing from the layout makes findViewById return null, and the matching getter then
     * returns null.
     */
    public DiscoverCellHolder(View itemView) {
        super(itemView);
        foreground = itemView.findViewById(R.id.discover_cell_foreground);
        image = itemView.findViewById(R.id.discover_cell_image);
        overlay = itemView.findViewById(R.id.discover_cell_overlay);
        onAirOverlay = itemView.findViewById(R.id.discover_cell_onair_overlay);
        title = itemView.findViewById(R.id.discover_cell_title);
        subtitle = itemView.findViewById(R.id.discover_cell_subtitle);
        tag = itemView.findViewById(R.id.discover_cell_tag);
        playerButton = itemView.findViewById(R.id.discover_cell_player_button);
    }

    public FrameLayout getForeground() {
        return foreground;
    }

    public ImageView getImage() {
        return image;
    }

    public ImageView getOverlay() {
        return overlay;
    }

    public ImageView getOnAirOverlay() {
        return onAirOverlay;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public View getTag() {
        return tag;
    }

    public DiscoverPlayerButton getPlayerButton() {
        return playerButton;
    }
}
