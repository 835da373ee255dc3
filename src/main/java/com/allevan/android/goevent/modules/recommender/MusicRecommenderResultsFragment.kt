/*
 * Gives GOFragment the metrics view name "/music_recommender/results"; every other behaviour of
 * the screen comes from GOFragment.
 */
package com.allevan.android.goevent.modules.recommender

import com.allevan.android.goevent.goframework.GOFragment

/**
 * The music recommender results screen; the bottom player is hidden while it shows.
 */
class MusicRecommenderResultsFragment : GOFragment() {

    override fun getMetricsViewName(): String = "/music_recommender/results"
}
