/*
 * Looks up the banner image, its foreground overlay and the top separator in an ad row once, so
 * callers reach them without repeated view lookups.
 */
package com.allevan.android.goevent.modules.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class AdHolder {

    private FrameLayout foreground;
    private ImageView bannerSpace;
    private View cellTopSeparator;
    private View itemView;

    public AdHolder(View itemView) {
        this.itemView = itemView;
        bannerSpace = itemView.findViewById(R.id.banner_ad);
        foreground = itemView.findViewById(R.id.banner_ad_foreground);
        cellTopSeparator = itemView.findViewById(R.id.cell_top_separator);

        // The accessibility description goes on the overlay and is loaded by numeric id from the
        // text manager.
        foreground.setContentDescription(GOTextManager.from(itemView.getContext()).getString(100091));
    }

    public ImageView getBannerSpace() {
        return bannerSpace;
    }

    public FrameLayout getForeground() {
        return foreground;
    }

    public void setCellSeparatorVisible(final boolean visible) {
        // GONE also frees the separator's space in the layout, unlike INVISIBLE.
        cellTopSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
