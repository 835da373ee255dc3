/*
 * Puts each Performance and the one PerformanceClickListener given to the constructor into a
 * details_event_speakers_item row. The same listener instance serves all rows.
 */
package com.allevan.android.goevent.modules.base.adapters

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.DetailsEventSpeakersItemBinding
import com.allevan.android.goevent.goframework.model.Performance
import com.allevan.android.goevent.modules.base.schedule.listener.PerformanceClickListener

/**
 * Performers of an event; a tap opens the artist through the listener.
 */
class PerformancesAdapter(private val listener: PerformanceClickListener) :
        BaseListAdapter<Performance, DetailsEventSpeakersItemBinding>(R.layout.details_event_speakers_item) {

    override fun bind(binding: DetailsEventSpeakersItemBinding, item: Performance, position: Int) {
        binding.performance = item
        binding.listener = listener
    }
}
