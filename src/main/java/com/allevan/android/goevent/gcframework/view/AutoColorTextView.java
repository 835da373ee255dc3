/*
 * A plain AppCompatTextView subclass with the three standard constructors, so it can be created in
 * code or inflated from XML with attributes and a default style.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view used for the buttons whose text and icon are coloured with app colours
 * (AutoColorDrawable icons); inflated from layouts such as audioplayer_popup_full_button.
 */
public class AutoColorTextView extends AppCompatTextView {

    public AutoColorTextView(Context context) {
        super(context);
    }

    /**
     * The layout inflater calls this two-argument constructor.
     */
    public AutoColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
