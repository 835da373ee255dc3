/*
 * Builds a list row in code: a header strip hidden until it has text, a horizontal content row
 * holding a vertical text column, and a thin divider. The title and the two subtitles start
 * hidden, and setText shows each one only when its text is non-empty. This lets the same cell be
 * rebound with fewer lines. The fields are protected so that subclasses, such as the accessorized
 * cell, can add views around textLayout and reuse the 16 dp padding. Colors are looked up by name
 * through GOColorManager at construction.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A list row: an optional section header on top, then a title with up to two subtitle lines,
 * then a divider.
 */
public class GOListViewCell extends LinearLayout {

    public enum CellSize {
        /**
         * Minimum heights in dp of the content row, not counting the header or the divider.
         */
        ExtraSmall(44), Small(56), Medium(72), Large(88);

        private final int minHeightDp;

        CellSize(int minHeightDp) {
            this.minHeightDp = minHeightDp;
        }
    }

    protected final TextView headerView;
    protected final LinearLayout contentLayout;
    protected final LinearLayout textLayout;
    protected final TextView titleView;
    protected final TextView subtitleView;
    protected final TextView subtitle2View;
    protected final View dividerView;
    protected final int padding;

    public GOListViewCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Shared by the header and the content row as horizontal padding, and by subclasses as the
        // gap around accessories.
        padding = dp(16);
        GOColorManager colors = GOColorManager.from(context);

        headerView = new TextView(context);
        headerView.setPadding(padding, dp(4), padding, dp(4));
        headerView.setTypeface(headerView.getTypeface(), Typeface.BOLD);
        headerView.setTextColor(colors.getColor("list_cell_text"));
        headerView.setBackgroundColor(colors.getColor("list_cell_separator"));
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(padding, dp(8), padding, dp(8));
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        // Zero width with weight 1 makes the text column take whatever width the accessories leave
        // in the content row.
        contentLayout.addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        titleView = createTextView(context, 16);
        titleView.setTextColor(colors.getColorStateList("list_cell_title"));
        subtitleView = createTextView(context, 13);
        subtitle2View = createTextView(context, 13);
        setSubtitleColor(colors.getColorStateList("list_cell_text"));

        dividerView = new View(context);
        dividerView.setBackgroundColor(colors.getColor("list_cell_separator"));
        // About half a dp, never under one pixel. At density 2, dp(1)=2 gives 1 pixel. At density
        // 1, dp(1)=1 gives 0, which is raised to 1.
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));

        // A state-list background: transparent normally and "list_cell_pressed" when pressed.
        setBackgroundColor(colors.getStateListColorDrawable("transparent", "list_cell_pressed"));
        // Every new cell starts at Small, a 56 dp minimum, until setSize says otherwise.
        setSize(CellSize.Small);
    }

    private TextView createTextView(Context context, int textSizeSp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Each text is capped at two lines and ends in an ellipsis when longer.
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setVisibility(GONE);
        textLayout.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    protected int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so a missing subtitle takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setSize(CellSize size) {
        // The minimum applies to the content row only, so a visible header and the divider add to
        // the row's total height.
        contentLayout.setMinimumHeight(dp(size.minHeightDp));
    }

    /**
     * Shows a section header above the row; null hides it.
     */
    public void setHeader(String header) {
        setText(headerView, header);
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        setText(titleView, title);
    }

    public void setSubtitle(String subtitle) {
        setText(subtitleView, subtitle);
    }

    public void setSubtitle2(String subtitle2) {
        setText(subtitle2View, subtitle2);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Returns the subtitle view itself, not its text.
     */
    public TextView getSubtitle() {
        return subtitleView;
    }

    public void setTitleColor(ColorStateList colors) {
        titleView.setTextColor(colors);
    }

    public void setSubtitleColor(ColorStateList colors) {
        subtitleView.setTextColor(colors);
        subtitle2View.setTextColor(colors);
    }

    public void setListSeparatorColor(int color) {
        dividerView.setBackgroundColor(color);
    }

    /**
     * Background of the row's states (for example normal and pressed).
     */
    public void setBackgroundColor(Drawable background) {
        // Takes a Drawable, such as a state list, and applies it through
        // GCViewUtils.setBackground.
        GCViewUtils.setBackground(this, background);
    }
}
