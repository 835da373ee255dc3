/*
 * Data-binding adapters that show a venue's rating view or rate item only when the venue exists,
 * is rateable and the "object_rating_enabled" flag is on. Otherwise they hide the view with GONE.
 */
package com.allevan.android.goevent.goframework.util

import android.databinding.BindingAdapter
import android.view.View

import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.model.Venue
import com.allevan.android.goevent.goframework.widget.RatingView
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem
import com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView

@BindingAdapter("rating")
fun setRating(view: RatingView, venue: Venue?) {
    val rating = venue?.rating
    // The null checks come first so venue and rating are smart-cast for the later checks. A
    // rateable venue with no rating still hides the stars.
    if (venue == null
            || rating == null
            || !GOConfigManager.from(view.context).getBoolean("object_rating_enabled")
            || !venue.isRateable) {
        view.visibility = View.GONE
    } else {
        view.visibility = View.VISIBLE
        view.setRating(rating)
    }
}

@BindingAdapter("ratingVenue")
fun setRating(view: GORateItemView, venue: Venue?) {
    if (venue == null
            || !GOConfigManager.from(view.context).getBoolean("object_rating_enabled")
            || !venue.isRateable) {
        view.visibility = View.GONE
    } else {
        view.visibility = View.VISIBLE
        // A new GORateItem keyed by venue.id is built on every binding.
        view.setObject(GORateItem(view.context, 4, venue.id))
    }
}
