/*
 * Holds the rating of one object for the rating screen: the stored rating read from the rating
 * manager at construction, plus a pending value picked in the UI.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

public class GORateItem {

	private int type;
	private int objectId;
	private Rating rating;
	private int pendingRatingValue;
	private boolean submittedLocally;

	public GORateItem(Context context, int setType, int setObjectId) {
		type = setType;
		objectId = setObjectId;

		rating = GORatingManager.from(context).getRating(type, objectId);
		pendingRatingValue = Integer.MIN_VALUE;
		// Decided once here and never updated, even after the view submits a rating.
		submittedLocally = rating.getUserRating() != 0;
	}

	public int getType() {
		return type;
	}

	public int getObjectId() {
		return objectId;
	}
	
	public int getRatingValue() {
		// Pending starts at Integer.MIN_VALUE, so until setRatingValue is called this returns the
		// stored rating. For example, stored 0 and pending 4 gives 4, while a pending value below
		// the stored one is ignored.
		return Math.max(rating.getUserRating(), pendingRatingValue);
	}

	public void setRatingValue(int setPendingRatingValue) {
		pendingRatingValue = setPendingRatingValue;
	}

	public boolean isSubmittedLocally() {
		return submittedLocally;
	}
}
