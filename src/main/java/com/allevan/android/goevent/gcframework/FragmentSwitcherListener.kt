/*
 * Declares the two hooks for showing fragments one after another; when presentNextScreen calls
 * computeNextScreen is up to the implementing class.
 */
package com.allevan.android.goevent.gcframework

import com.allevan.android.goevent.goframework.GOFragment

/**
 * A screen that shows one fragment after another: computeNextScreen picks the fragment to show
 * now (null keeps the current one) and presentNextScreen shows it.
 */
interface FragmentSwitcherListener {

    fun computeNextScreen(): GOFragment?

    fun presentNextScreen()
}
