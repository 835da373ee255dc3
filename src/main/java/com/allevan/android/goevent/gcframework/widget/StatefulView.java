/*
 * Builds a centred vertical column of spinner, image, title and subtitle once. After every setter
 * it recomputes from the current state and that state's stored strings which of the four are
 * shown. refresh maps each state to the arguments of show: loading shows the spinner and
 * loadingText; error shows the error image, title and subtitle; empty shows the empty image and
 * title; any other value hides all four. Setters may be called in any order, before or after
 * setState, because each stored value is read again on the next refresh.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * Placeholder shown over a content area: a spinner with a text while loading, an image with a
 * title and a subtitle on error or when there is nothing to show, and nothing in the content
 * state. Each state keeps its own texts and image (design image names).
 */
public class StatefulView extends FrameLayout {

    /**
     * Codes passed to setState; any int other than the loading, error and empty codes is handled
     * as the content state.
     */
    public static final int STATE_CONTENT = 664;
    public static final int STATE_LOADING = 669;
    public static final int STATE_ERROR = 666;
    public static final int STATE_EMPTY = 667;

    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;

    /**
     * Starts in the content state, so the refresh at the end of the constructor hides every child.
     */
    private int state = STATE_CONTENT;

    private String loadingText;
    private String errorTitle;
    private String errorSubtitle;
    private String errorImageName;
    private String emptyTitle;
    private String emptyImageName;

    public StatefulView(Context context) {
        this(context, null);
    }

    public StatefulView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatefulView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16dp of padding around the column, which is 32 px at density 2.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        container.addView(progressBar);

        imageView = new ImageView(context);
        container.addView(imageView);

        GOColorManager colors = GOColorManager.from(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(colors.getColor("list_cell_title"));
        container.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextColor(colors.getColor("list_cell_text"));
        container.addView(subtitleView);

        // Runs only after all four children exist, because show touches each of them.
        refresh();
    }

    public void setState(int state) {
        this.state = state;
        refresh();
    }

    public void setLoadingText(String text) {
        loadingText = text;
        refresh();
    }

    public void setErrorTitle(String title) {
        errorTitle = title;
        refresh();
    }

    public void setErrorSubtitle(String subtitle) {
        errorSubtitle = subtitle;
        refresh();
    }

    public void setErrorImageResource(String imageName) {
        errorImageName = imageName;
        refresh();
    }

    public void setEmptyTitle(String title) {
        emptyTitle = title;
        refresh();
    }

    public void setEmptyImageResource(String imageName) {
        emptyImageName = imageName;
        refresh();
    }

    private void refresh() {
        switch (state) {
            case STATE_LOADING:
                show(true, null, loadingText, null);
                break;
            case STATE_ERROR:
                show(false, errorImageName, errorTitle, errorSubtitle);
                break;
            case STATE_EMPTY:
                show(false, emptyImageName, emptyTitle, null);
                break;
            // Reached by STATE_CONTENT and by any unknown code.
            default:
                show(false, null, null, null);
                break;
        }
    }

    private void show(boolean loading, String imageName, String title, String subtitle) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);

        // A null name clears the image without calling GOImageManager.
        imageView.setImageDrawable(imageName != null ? GOImageManager.from(getContext()).getDesignDrawable(imageName) : null);
        // Visibility follows the drawable actually set, so the image is hidden whenever no
        // drawable results, whatever name was given.
        imageView.setVisibility(imageView.getDrawable() != null ? VISIBLE : GONE);

        setText(titleView, title);
        setText(subtitleView, subtitle);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the view, so an unset or blank string leaves no gap in the
        // column.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
