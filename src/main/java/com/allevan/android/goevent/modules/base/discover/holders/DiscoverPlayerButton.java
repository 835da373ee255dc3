/*
 * Builds its two children in code, an icon and an indeterminate spinner, each filling the frame.
 * Exactly one is visible at a time: showIcon hides the spinner, and setLoading hides the icon. The
 * button starts in the stopped state with the play icon. Drawables are fetched by design name each
 * time the state changes.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * Play button of a Discover cell: a play, pause or stop icon, or a spinner while the cell's audio
 * is loading.
 */
public class DiscoverPlayerButton extends FrameLayout {

    private final ImageView icon;
    private final ProgressBar progress;

    public DiscoverPlayerButton(Context context) {
        this(context, null);
    }

    public DiscoverPlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Called from the constructor, so a freshly inflated button shows the play icon before any
        // state is set.
        setStopped();
    }

    /**
     * Playing: pause icon when the player can pause the stream, stop icon otherwise.
     */
    public void setPlaying(boolean handlesPause) {
        showIcon(handlesPause ? "audioplayer_button_pause" : "audioplayer_button_stop");
    }

    public void setLoading() {
        icon.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    public void setStopped() {
        showIcon("audioplayer_button_play");
    }

    /**
     * Hiding the spinner here means any icon state also ends the loading state.
     */
    private void showIcon(String imageName) {
        progress.setVisibility(View.GONE);
        icon.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(imageName));
        icon.setVisibility(View.VISIBLE);
    }
}
