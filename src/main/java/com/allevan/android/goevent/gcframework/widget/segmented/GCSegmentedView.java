/*
 * Lays segments out as equal-width text cells in a horizontal bar and keeps them in a SparseArray
 * by id. The constructor styles the bar, then passes itself to the listener's createSegments,
 * which adds the segments through addItem. A tap first marks the tapped segment through
 * selectSegment and only then calls onSegmentSelected, so the listener already sees the new
 * selection. inject attaches the finished bar to a fragment's root view.
 */
package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A bar of tabs (segments) placed at the top of a fragment's view. The listener creates the
 * segments when the bar is built and hears each tap on a segment; one segment at a time is shown
 * selected.
 */
public class GCSegmentedView extends LinearLayout {

    public interface OnSegmentSelectedListener {
        void createSegments(GCSegmentedView segmentedView);

        void onSegmentSelected(View view, int id);
    }

    private final OnSegmentSelectedListener listener;
    private final SparseArray<View> segments = new SparseArray<>();

    public GCSegmentedView(Context context, OnSegmentSelectedListener listener) {
        super(context);
        // Stored before createSegments runs, because the click handlers created in addItem read
        // it.
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setBackgroundColor(GOColorManager.from(context).getColor("segment_background"));
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        // Called last, after the background and padding are set, so segments are added to a bar
        // that is already styled.
        listener.createSegments(this);
    }

    /**
     * Adds a segment showing name; id is passed back on selection and tag set on its view.
     * Returns the segment's view.
     */
    public View addItem(String name, final int id, String tag) {
        GOColorManager colors = GOColorManager.from(getContext());
        int textColor = colors.getColor("segment_text");
        int selectedTextColor = colors.getColor("segment_text_pressed");

        TextView item = new TextView(getContext());
        item.setText(name);
        item.setTag(tag);
        item.setGravity(Gravity.CENTER);
        item.setSingleLine(true);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        // States are checked in order and the first match wins, so the empty state set must stay
        // last as the fallback; selected and pressed share the highlight colour.
        item.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}},
                new int[]{selectedTextColor, selectedTextColor, textColor}));

        // Follows the same order rule as the text colours: selected or pressed cells get the
        // segment colour, and all others are transparent.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(colors.getColor("segment")));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors.getColor("segment")));
        background.addState(new int[]{}, new ColorDrawable(colors.getColor("transparent")));
        item.setBackground(background);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSegment(id);
                listener.onSegmentSelected(v, id);
            }
        });

        // A repeated id replaces the earlier entry; the earlier view stays in the bar, but
        // selectSegment no longer updates it.
        segments.put(id, item);
        // A width of 0 with weight 1 divides the bar's width equally among all segments.
        addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    /**
     * Shows the segment with this id selected and the others not.
     */
    public void selectSegment(int id) {
        for (int i = 0; i < segments.size(); i++) {
            // An id that matches no segment leaves every segment unselected.
            segments.valueAt(i).setSelected(segments.keyAt(i) == id);
        }
    }

    /**
     * Puts the bar at the top of a fragment's root view: as the first child of a vertical
     * LinearLayout, over the content of any other group.
     */
    public void inject(View view) {
        // A root that cannot hold children gets no bar.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) view;
        if (root instanceof LinearLayout && ((LinearLayout) root).getOrientation() == VERTICAL) {
            root.addView(this, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Added as the last child; in a FrameLayout the last child is drawn above the others.
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
