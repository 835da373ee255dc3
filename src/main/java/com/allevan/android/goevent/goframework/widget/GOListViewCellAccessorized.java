/*
 * Extends the list row with two FrameLayouts in the content row, one before the text column and
 * one after it, each holding at most one accessory view. Each time an accessory is replaced,
 * updatePaddings recomputes the text column's side margins and the row's right padding from which
 * layouts hold a visible first child. A change to an accessory's visibility made outside these
 * setters is not seen until updatePaddings runs again.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row with accessory views on its left (for example a track number) and on its right
 * (for example a duration or a favorite button).
 */
public class GOListViewCellAccessorized extends GOListViewCell {

    private final FrameLayout leftAccessoryLayout;
    private final FrameLayout rightAccessoryLayout;

    public GOListViewCellAccessorized(Context context) {
        super(context);
        leftAccessoryLayout = new FrameLayout(context);
        // Index 0 places the left accessory before textLayout. The right one is appended after it.
        contentLayout.addView(leftAccessoryLayout, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightAccessoryLayout = new FrameLayout(context);
        contentLayout.addView(rightAccessoryLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Needs both layouts to exist. With no accessories it leaves zero margins and the full
        // right padding.
        updatePaddings();
    }

    public ViewGroup getRightAccessoryLayout() {
        return rightAccessoryLayout;
    }

    /**
     * Replaces the left accessory; null removes it.
     */
    public void setLeftAccessoryView(View view) {
        setAccessory(leftAccessoryLayout, view);
        updatePaddings();
    }

    /**
     * Replaces the right accessory; null removes it.
     */
    public void setRightAccessoryView(View view) {
        setAccessory(rightAccessoryLayout, view);
        updatePaddings();
    }

    private static void setAccessory(FrameLayout layout, View view) {
        // Setting the view that is already shown changes nothing.
        if (view != null && view.getParent() == layout) {
            return;
        }
        layout.removeAllViews();
        if (view != null) {
            // A view can have only one parent, so it is detached from any previous container
            // before being added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private static boolean hasVisibleChild(ViewGroup layout) {
        // Only the first child is checked, which matches setAccessory keeping at most one child.
        return layout.getChildCount() > 0 && layout.getChildAt(0).getVisibility() != GONE;
    }

    /**
     * Whether the texts keep a gap before the right accessory.
     */
    protected boolean shouldRightMargingOnTextLayout() {
        return hasVisibleChild(rightAccessoryLayout);
    }

    /**
     * Whether the row keeps its padding on the right, after the right accessory.
     */
    public void needsRightPadding(boolean needsRightPadding) {
        // Only the right padding changes. Left, top and bottom keep their current values.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(),
                needsRightPadding ? padding : 0, contentLayout.getPaddingBottom());
    }

    /**
     * Lays out the gaps around the texts from the accessories present.
     */
    protected void updatePaddings() {
        LayoutParams textParams = (LayoutParams) textLayout.getLayoutParams();
        textParams.leftMargin = hasVisibleChild(leftAccessoryLayout) ? padding : 0;
        // Subclasses can override shouldRightMargingOnTextLayout to change when the gap before the
        // right accessory is kept.
        textParams.rightMargin = shouldRightMargingOnTextLayout() ? padding : 0;
        textLayout.setLayoutParams(textParams);
        // With a visible right accessory the row drops its right padding, so the accessory reaches
        // the row's edge and the text margin supplies the gap instead.
        needsRightPadding(!hasVisibleChild(rightAccessoryLayout));
    }
}
