/*
 * Venue variant of the discover screen: it builds a VenueDiscoverProvider bound to the hosting
 * activity and reads the wide-cell and wide-headliner switches from venue-specific config keys,
 * throwing if the config returns null.
 */
package com.allevan.android.goevent.modules.base.discover

import com.allevan.android.goevent.goframework.manager.GOConfigManager

class VenueDiscoverFragment : DiscoverFragment() {

    override fun getProvider(): DiscoverProvider {
        return VenueDiscoverProvider(activity!!)
    }

    override fun useWideCell(): Boolean {
        return GOConfigManager.from(context).getBoolean("discover_use_wide_images_venue")!!
    }

    override fun useWideHeadlinerCell(): Boolean {
        return GOConfigManager.from(context).getBoolean("discover_use_wide_headliner_images_venue")!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
