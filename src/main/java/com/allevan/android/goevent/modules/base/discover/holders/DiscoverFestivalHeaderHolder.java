/*
 * Binds the shared discover_header layout as an image-only festival header and exposes its frame
 * and image to the adapter. The whole frame is shown or hidden once, from config, when the holder
 * is created.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;

/**
 * Festival header of the Discover list (layout discover_header, image only). The header is hidden
 * when config discover_header_visible is off.
 */
public class DiscoverFestivalHeaderHolder extends RecyclerView.ViewHolder {

    private final FrameLayout foreground;
    private final ImageView image;

    public DiscoverFestivalHeaderHolder(View itemView, Context context) {
        super(itemView);
        foreground = itemView.findViewById(R.id.discover_header_foreground);
        image = itemView.findViewById(R.id.discover_header_image);
        // The text view belongs to the day header's use of the same layout.
        itemView.findViewById(R.id.discover_header_text).setVisibility(View.GONE);
        // Config is read only in the constructor, so a change takes effect only for holders
        // created afterwards.
        boolean visible = GOConfigManager.from(context).getBoolean("discover_header_visible");
        foreground.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public FrameLayout getForeground() {
        return foreground;
    }

    public ImageView getImage() {
        return image;
    }
}
