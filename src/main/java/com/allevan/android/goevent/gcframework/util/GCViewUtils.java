/*
 * Small view helpers: setting a view's background, building a looping frame animation, and
 * computing a cell width for a horizontally scrolling row.
 */
package com.allevan.android.goevent.gcframework.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Allevan specific view utils
 */
public class GCViewUtils {
    /**
     * Calls View.setBackground directly; the annotation silences the lint API-level check for that
     * call.
     */
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Adds the drawables as frames in array order, each shown for the same duration in
     * milliseconds, and makes the animation loop; an empty array gives an animation with no
     * frames.
     */
    final static public AnimationDrawable getAnimationDrawable(Drawable items[],
            int duration) {
        AnimationDrawable animation = new AnimationDrawable();
        for (Drawable item : items) {
            animation.addFrame(item, duration);
        }
        animation.setOneShot(false);

        return animation;
    }

    /**
     * Returns the cell width unchanged when itemsCount is 0 or less. When all cells fit, they
     * either stretch to share the width or gain their horizontal padding. When they do not fit,
     * the width is chosen so a fractional cell shows at the edge.
     */
    public final static int computeFixedCellWidthForScrollingView(int itemsCount, int scrollViewWidth, int cellWidth, int cellPaddingHorizontal, boolean fillCellExtraWidth)
    {
        if (itemsCount > 0)
        {
            int itemsTotalWidth = itemsCount * cellWidth;
            if (itemsTotalWidth < scrollViewWidth)
            {
                if (fillCellExtraWidth)
                {
                    // Integer division drops the remainder: 7 items in 300 pixels gives 42 each,
                    // leaving 6 pixels unused.
                    cellWidth = (int)scrollViewWidth / itemsCount;
                }
                else
                {
                    cellWidth += cellPaddingHorizontal * 2;
                }
            }
            else
            {
                int itemTotalWidth = cellWidth + cellPaddingHorizontal * 2;
                // Whole cells that fit, plus half of one. For width 320, cell 100 and padding 10:
                // itemTotalWidth is 120, 320/120 is 2, so maxCellNb is 2.5; 120*2.5=300 is not
                // above 320, so the width is 320/2.5=128. For width 360 the count is 3.5, and 420
                // exceeds 360, so 2.5 is used, giving 144.
                float maxCellNb = (scrollViewWidth / itemTotalWidth) + 0.5f;
                cellWidth = (int)Math.floor(((float)scrollViewWidth / (itemTotalWidth * maxCellNb > scrollViewWidth ? maxCellNb - 1 : maxCellNb)));
            }
        }

        return cellWidth;
    }
}
