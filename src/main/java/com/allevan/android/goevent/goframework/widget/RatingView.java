/*
 * Shows a rating either as five stars with a number or as a text message, depending on the state
 * the rating reports. The type-and-id overload looks the rating up through the rating manager and
 * passes it to the Rating overload. That overload toggles the two child views so that one is shown
 * and the other hidden.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.view.FiveStarsWithNumberView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

public class RatingView extends FrameLayout
{

    FiveStarsWithNumberView starsView;
    TextView stateText;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates into this view, so the star view and the state text looked up below are its
        // children.
        inflate(getContext(), R.layout.rating_view, this);

        starsView = (FiveStarsWithNumberView) findViewById(R.id.five_stars_with_number);

        stateText = (TextView) findViewById(R.id.rating_state);
        // The text color is set once here and stays the same for every state message.
        stateText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
    }

    public void setRating(int baseObjectType, int baseObjectId) {
        Rating rating = GORatingManager.from(getContext()).getRating(baseObjectType, baseObjectId);
        setRating(rating);
    }

    public void setRating(@NonNull Rating rating) {
        GORatingManager.RatingState state = rating.getRatingState(getContext());

        switch (state) {
            case RATING:
                stateText.setVisibility(GONE);
                starsView.setRating(rating);
                starsView.setVisibility(VISIBLE);
                break;
            case NOT_ENOUGH_RATING:
            // Both empty states hide the stars and show text; getStateMessage picks which text to
            // use.
            case NO_RATING:
                starsView.setVisibility(GONE);
                stateText.setText(getStateMessage(state));
                stateText.setVisibility(VISIBLE);
                break;
        }
    }

    private String getStateMessage(GORatingManager.RatingState ratingState) {
        // Uses the default key for NO_RATING and any other state; only NOT_ENOUGH_RATING switches
        // to the second key.
        int resource = 51567;
        if (ratingState == GORatingManager.RatingState.NOT_ENOUGH_RATING) {
            resource = 51568;
        }
        return GOTextManager.from(getContext()).getString(resource);
    }
}
