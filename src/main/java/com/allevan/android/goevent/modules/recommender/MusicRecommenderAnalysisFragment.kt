/*
 * Gives GOFragment the metrics view name "/music_recommender/analysis"; every other behaviour of
 * the screen comes from GOFragment.
 */
package com.allevan.android.goevent.modules.recommender

import com.allevan.android.goevent.goframework.GOFragment

/**
 * The music recommender screen shown while the user's tastes are analysed; the bottom player is hidden while it shows.
 */
class MusicRecommenderAnalysisFragment : GOFragment() {

    override fun getMetricsViewName(): String = "/music_recommender/analysis"
}
