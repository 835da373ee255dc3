/*
 * Turns a tap on a performance's artist into a details screen. GODetailsIntent builds the fragment
 * class and arguments, and the subclass starts that fragment. If no intent is built, nothing
 * opens.
 */
package com.allevan.android.goevent.modules.base.schedule.listener

import android.os.Bundle

import com.allevan.android.goevent.goframework.GODetailsIntent
import com.allevan.android.goevent.goframework.GOFragment

abstract class PerformanceClickListener {
    private val TAG = "ShowClickListener"

    abstract fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle)


    fun onPerformanceArtistClick(artistId: Int) {
        // Object type 2: artist.
        GODetailsIntent.createFragmentIntent(2, artistId)?.let {
            startFragment(it.clzz, it.args)
        }
    }
}
