/*
 * Holds the two views of the banner ad row so the adapter can fill the banner image and handle the
 * row's foreground. Both are looked up once when the holder is created.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * Banner ad row of the Discover list (layout banner_ad).
 */
public class DiscoverAdHolder extends RecyclerView.ViewHolder {

    private final FrameLayout foreground;
    private final ImageView bannerSpace;

    public DiscoverAdHolder(View itemView) {
        super(itemView);
        bannerSpace = itemView.findViewById(R.id.banner_ad);
        foreground = itemView.findViewById(R.id.banner_ad_foreground);
        // The description goes on the foreground frame, which therefore carries text 101105 for
        // accessibility services, instead of on the image.
        foreground.setContentDescription(GOTextManager.from(itemView.getContext()).getString(100091));
    }

    public ImageView getBannerSpace() {
        return bannerSpace;
    }

    public FrameLayout getForeground() {
        return foreground;
    }
}
