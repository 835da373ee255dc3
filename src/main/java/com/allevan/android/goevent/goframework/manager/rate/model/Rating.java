/*
 * Holds one object's server average and voter count together with the local user's own vote, and
 * folds that vote into both figures until it is marked submitted. Gson stores the four annotated
 * fields under their serialized names.
 */
package com.allevan.android.goevent.goframework.manager.rate.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;

public class Rating {

    public static int NO_RATING_DEFAULT_VALUE; // 0
    @SerializedName("average_rating")
    private float averageRating = 0;
    @SerializedName("voter_count")
    private int voterCount = 0;
    @SerializedName("user_rating")
    public int userRating = NO_RATING_DEFAULT_VALUE;
    @SerializedName("submitted")
    public boolean submitted = false;

    public Rating(float averageRating, int voterCount) {
        this.averageRating = averageRating;
        this.voterCount = voterCount;
    }

    public Rating(int userRating) {
        this.userRating = userRating;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public int getRoundedAverage() {
        return Math.round(getAverage());
    }

    public float getAverage() {
        if (submitted || userRating == NO_RATING_DEFAULT_VALUE) {
            return averageRating;
        } else {
            // The unsubmitted user vote counts as one extra voter: an average of 4.0 over 3 voters
            // plus a user rating of 2 gives (12 + 2) / 4 = 3.5.
            return ((averageRating * voterCount) + userRating) / (voterCount + 1);
        }
    }

    public int getVoterCount() {
        int votes = 0;
        // Matches getAverage, so 3 server voters plus an unsubmitted vote report 4.
        if (!submitted && userRating != NO_RATING_DEFAULT_VALUE) {
            votes = 1;
        }
        return voterCount + votes;
    }

    public void setVoterCount(int voterCount) {
        this.voterCount = voterCount;
    }

    public GORatingManager.RatingState getRatingState(Context context) {
        // Uses only the server count, leaving out the unsubmitted local vote, against the
        // configured object_rating_minimum.
        if (this.voterCount > 0) {
            if (this.voterCount >= GOConfigManager.from(context).getInt("object_rating_minimum")) {
                return GORatingManager.RatingState.RATING;
            }
            return GORatingManager.RatingState.NOT_ENOUGH_RATING;
        } else {
            return GORatingManager.RatingState.NO_RATING;
        }
    }

}
