/*
 * Callback a discover provider uses to return its loaded cell models or to report a failure.
 */
package com.allevan.android.goevent.modules.base.discover

import com.allevan.android.goevent.modules.base.discover.models.Model

interface DiscoverProviderListener {

    fun discoverCellsLoaded(models: ArrayList<Model>, currentDuringHeaderPosition: Int?)
    fun discoverCellsLoadError()
}
