/*
 * Shows one rating row made of a state text, a star bar and a submit button, and binds it to a
 * GORateItem through setObject. Moving the bar stores the rounded value as the item's pending
 * rating and shows the button only for ratings above zero. Pressing the button sends the bar's
 * rounded value to the rating manager and locks the bar. Both listeners read the item, so
 * setObject has to run before the user can touch the row.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem;

public class GORateItemView extends LinearLayout {

	TextView stateTextView;
	RatingBar ratingBar;
	Button submitButton;
	GORateItem item;

	public GORateItemView(Context context) {
		this(context, null);
	}

	public GORateItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GORateItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.details_rate_list_item, this);

		stateTextView = (TextView) findViewById(R.id.rate_state_text_view);
		ratingBar = (RatingBar) findViewById(R.id.rate_bar);
		ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
		submitButton = (Button) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(submitClickListener);

		// The label, text colours and background come from the shared text and colour managers, so
		// the button matches other themed buttons.
		submitButton.setText(GOTextManager.from(getContext()).getString(51566));
		submitButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(submitButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
	}
	
	private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {

			if(rating > 0) {
				submitButton.setVisibility(VISIBLE);
			} else {
				submitButton.setVisibility(GONE);
			}

			// Math.round turns a half star such as 3.5 into 4 before it becomes the item's pending
			// value.
			item.setRatingValue(Math.round(rating));
		}
	};

	private OnClickListener submitClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {

			GORatingManager.from(getContext()).submitRating(item.getType(), item.getObjectId(), Math.round(ratingBar.getRating()));
			// Making the bar an indicator turns it read-only, so the submitted value cannot be
			// changed in this row.
			ratingBar.setIsIndicator(true);

			submitButton.setVisibility(GONE);
			stateTextView.setText(GOTextManager.from(getContext()).getString(51564));
		}
	};

	public void setObject(final GORateItem setItem) {
		item = setItem;

		// This is either the pending value or the stored rating, whichever is larger.
		int value = item.getRatingValue();
		ratingBar.setRating(value);

		int stateId;
		// A rating stored before the item was created counts as already submitted, so the bar is
		// locked and shows the submitted text.
		if(item.isSubmittedLocally()) {
			stateId = 51564;
			ratingBar.setIsIndicator(true);
		} else {
			stateId = 51565;
			ratingBar.setIsIndicator(false);
		}

		stateTextView.setText(GOTextManager.from(getContext()).getString(stateId));
		// The button is offered only when a value other than Rating.NO_RATING_DEFAULT_VALUE is
		// shown and nothing has been submitted yet.
		submitButton.setVisibility(value != Rating.NO_RATING_DEFAULT_VALUE && !item.isSubmittedLocally() ? VISIBLE : GONE);
	}
}
