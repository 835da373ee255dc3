/*
 * Gives GOFragment the metrics view name "/music_quiz"; every other behaviour of the screen comes
 * from GOFragment.
 */
package com.allevan.android.goevent.modules.musicquiz

import com.allevan.android.goevent.goframework.GOFragment

/**
 * The audio music quiz screen; the bottom player is hidden while it shows.
 */
class QuizAudioFragment : GOFragment() {

    override fun getMetricsViewName(): String = "/music_quiz"
}
