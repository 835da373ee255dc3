/*
 * Keeps the popups in a SparseArray under ids chosen by the caller and records in visibleId which
 * one is open, or View.NO_ID when none is. togglePopup and hideVisiblePopup are the only methods
 * that change visibleId. Each shows or hides the frame at the same time, so the frame is visible
 * exactly while a popup is open.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * Shows the menubar popups, one at a time, in a frame laid over the screen content. The popups
 * are registered under an id; while one is open the frame dims the screen behind it, and a tap
 * outside the popup closes it.
 */
public class GCPopupDisplayHelper {

    private final ViewGroup popupFrame;
    private final SparseArray<GCPopup> popups = new SparseArray<>();
    private int visibleId = View.NO_ID;

    public GCPopupDisplayHelper(ViewGroup popupFrame) {
        this.popupFrame = popupFrame;
        popupFrame.setBackgroundColor(GOColorManager.from(popupFrame.getContext()).getColor("popup_overlay_behind"));
        // Taps outside every popup reach this listener; addPopup makes each popup clickable so
        // that taps inside a popup stop at the popup.
        popupFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVisiblePopup();
            }
        });
        popupFrame.setVisibility(View.GONE);
    }

    /**
     * Adds the popup, hidden, to the frame under the given id.
     */
    public void addPopup(GCPopup popup, int id) {
        // Reusing an id points the entry at the new popup, while the old popup stays in the frame.
        popups.put(id, popup);
        popup.setVisibility(View.GONE);
        popup.setClickable(true);
        popupFrame.addView(popup, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public GCPopup getPopup(int id) {
        return popups.get(id);
    }

    public boolean isPopupVisible(int id) {
        // Because of the NO_ID check, an id equal to View.NO_ID is never reported as open.
        return visibleId != View.NO_ID && visibleId == id;
    }

    /**
     * Closes the popup when it is the open one; otherwise closes the open one and opens it, its
     * arrow under positionOffset (x in the frame).
     */
    public void togglePopup(int id, int positionOffset) {
        if (isPopupVisible(id)) {
            hideVisiblePopup();
            return;
        }
        // Closing the open popup first makes its onClose run before the new popup's onOpen. An id
        // with no registered popup leaves everything closed.
        hideVisiblePopup();
        GCPopup popup = popups.get(id);
        if (popup != null) {
            visibleId = id;
            popupFrame.setVisibility(View.VISIBLE);
            popup.open(positionOffset);
        }
    }

    public void hideVisiblePopup() {
        if (visibleId != View.NO_ID) {
            GCPopup popup = popups.get(visibleId);
            // visibleId is cleared before close runs, so a listener that calls back into this
            // helper sees no popup open, and a nested hideVisiblePopup does nothing.
            visibleId = View.NO_ID;
            popupFrame.setVisibility(View.GONE);
            if (popup != null) {
                popup.close();
            }
        }
    }
}
