/*
 * Enlarges a view's touch area. It computes the view's bounds in an ancestor's coordinates, grows
 * them by a dp margin, and installs a TouchDelegate on that ancestor.
 */
package com.allevan.android.goevent.gcframework.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Makes a small view easier to hit by giving one of its ancestors a TouchDelegate around it.
 */
public class GCEnlargedTouchableAreaHelper {

    /**
     * The ancestor parentLevel levels up (1 is the direct parent) forwards the touches that land
     * within extraDp dp around the view to it. Needs the view laid out.
     */
    public static void touchDelegate(View view, int parentLevel, int extraDp) {
        Rect area = new Rect();
        view.getHitRect(area);

        View ancestor = (View) view.getParent();
        for (int level = 1; level < parentLevel; level++) {
            // getHitRect gives the rect in the parent's coordinates. Each extra level adds the
            // ancestor's position minus its scroll, which moves the rect into the next ancestor's
            // coordinates.
            area.offset(ancestor.getLeft() - ancestor.getScrollX(), ancestor.getTop() - ancestor.getScrollY());
            ancestor = (View) ancestor.getParent();
        }

        // For example, 10 dp at density 3 adds 30 pixels on every side.
        int extra = Math.round(extraDp * view.getResources().getDisplayMetrics().density);
        area.inset(-extra, -extra);
        ancestor.setTouchDelegate(new TouchDelegate(area, view));
    }
}
