/*
 * Binds the shared discover_header layout as a text-only day header and exposes its text view for
 * the adapter to set.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;

/**
 * Day header of the Discover list (layout discover_header, text only).
 */
public class DiscoverDailyHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView text;

    public DiscoverDailyHeaderHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.discover_header_text);
        // The layout is shared with the festival header, which shows the opposite parts, so each
        // holder sets both visibilities itself.
        text.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.discover_header_foreground).setVisibility(View.GONE);
    }

    public TextView getText() {
        return text;
    }
}
