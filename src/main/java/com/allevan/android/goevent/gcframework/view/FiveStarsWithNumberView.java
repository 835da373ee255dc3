/*
 * Lays out a read-only small RatingBar and a text view side by side in a horizontal row, both
 * created in code. setRating rounds the average to half stars for the bar and writes the voter
 * count in parentheses.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

import java.util.Locale;

/**
 * Five stars filled up to the average of a rating (by half stars), followed by the number of
 * voters, for example "★★★½☆ (12)".
 */
public class FiveStarsWithNumberView extends LinearLayout {

    private RatingBar starsBar;
    private TextView numberText;

    public FiveStarsWithNumberView(Context context) {
        this(context, null);
    }

    public FiveStarsWithNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        starsBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        starsBar.setNumStars(5);
        // A step of 0.5 lets the bar show the half stars that setRating produces; as an indicator
        // it ignores touches.
        starsBar.setStepSize(0.5f);
        starsBar.setIsIndicator(true);
        addView(starsBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        numberText = new TextView(context);
        numberText.setTextColor(GOColorManager.from(context).getColor("list_cell_text"));
        LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 4 dp gap, converted to pixels with the screen density.
        numberParams.leftMargin = Math.round(4 * getResources().getDisplayMetrics().density);
        addView(numberText, numberParams);
    }

    /**
     * Example: an average of 3.7 doubles to 7.4, rounds to 7 and shows 3.5 stars, while 3.75 gives
     * 7.5, which Math.round takes up to 8, so 4 stars. A null rating throws a
     * NullPointerException.
     */
    public void setRating(Rating rating) {
        // Rounded to the nearest half star.
        starsBar.setRating(Math.round(rating.getAverage() * 2) / 2f);
        // Locale.US keeps the digits ASCII whatever the device language.
        numberText.setText(String.format(Locale.US, "(%d)", rating.getVoterCount()));
    }
}
