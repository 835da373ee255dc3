/*
 * Builds a vertical view with a small arrow on top and a rounded panel below it. The panel's upper
 * frame hosts a fragment placed by a fragment transaction, and its lower part takes footer views.
 * GCPopupDisplayHelper adds the popup to its frame and calls open and close. open moves the arrow
 * under the anchor, shows the view and calls onOpen when the held fragment implements
 * GCPopupListener. close hides the view and calls onClose in the same way. The fragment reached by
 * these callbacks is the last one passed to setFragment.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A popup opened from a menubar button: an arrow pointing at the button, then a panel holding a
 * fragment and, under it, a footer for extra views. GCPopupDisplayHelper shows and hides it; a
 * fragment that is a GCPopupListener hears each opening and closing.
 */
public class GCPopup extends LinearLayout {

    public interface GCPopupListener {
        void onOpen();

        void onClose();
    }

    private final ArrowView arrowView;
    private final FrameLayout contentLayout;
    private final LinearLayout footerLayout;
    /**
     * Horizontal inset of 8dp, used as the popup's left and right padding; open subtracts it
     * because the arrow is placed inside that padding.
     */
    private final int margin;

    /**
     * Null until setFragment runs, so open and close call no listener before then.
     */
    private Fragment fragment;

    /**
     * @param contentId the resource id of the panel holding the fragment, one per popup, so the
     *                  fragment manager puts a restored fragment back in this popup.
     */
    public GCPopup(FragmentActivity activity, int contentId) {
        super(activity);
        setOrientation(VERTICAL);

        // Sizes are given in dp and scaled by density: at density 2 the margin is 16 px and the
        // arrow is 32 by 16 px.
        float density = getResources().getDisplayMetrics().density;
        margin = Math.round(8 * density);
        int popupColor = GOColorManager.from(activity).getColor("popup_background");

        arrowView = new ArrowView(activity, popupColor);
        addView(arrowView, new LayoutParams(Math.round(16 * density), Math.round(8 * density)));

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(popupColor);
        background.setCornerRadius(4 * density);
        panel.setBackground(background);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentLayout = new FrameLayout(activity);
        contentLayout.setId(contentId);
        panel.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(activity);
        footerLayout.setOrientation(VERTICAL);
        panel.addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setPadding(margin, 0, margin, 0);
    }

    /**
     * Puts the fragment in the popup's panel, replacing the previous one. The popup must already
     * be in the activity's views (GCPopupDisplayHelper.addPopup) when the transaction runs.
     */
    public void setFragment(Fragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        // Committed while allowing state loss, so it does not throw after the activity has saved
        // its state; the transaction runs later, not inside this call.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(contentLayout.getId(), fragment)
                .commitAllowingStateLoss();
    }

    public ViewGroup getFooterLayout() {
        return footerLayout;
    }

    public void addFooterView(View view) {
        footerLayout.addView(view);
    }

    /**
     * Shows the popup with its arrow under anchorX (in the coordinates of the popup's parent).
     */
    void open(int anchorX) {
        LayoutParams params = (LayoutParams) arrowView.getLayoutParams();
        // Centres the arrow on anchorX, which needs a left margin of anchorX - margin - width/2.
        // At density 2, anchorX 100 gives 100 - 16 - 16 = 68, and the arrow centre lands at 16 +
        // 68 + 16 = 100. An anchor nearer the left edge than margin + width/2 is clamped to 0.
        params.leftMargin = Math.max(0, anchorX - margin - params.width / 2);
        arrowView.setLayoutParams(params);
        setVisibility(VISIBLE);
        if (fragment instanceof GCPopupListener) {
            ((GCPopupListener) fragment).onOpen();
        }
    }

    void close() {
        // GONE rather than INVISIBLE, so a closed popup takes no room in the frame.
        setVisibility(GONE);
        if (fragment instanceof GCPopupListener) {
            ((GCPopupListener) fragment).onClose();
        }
    }

    /**
     * Upward triangle in the popup colour.
     */
    private static class ArrowView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Rebuilt on every draw from the current size, so the triangle follows layout changes:
            // its base runs along the bottom edge and its tip sits at the top centre.
            path.reset();
            path.moveTo(0, getHeight());
            path.lineTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
