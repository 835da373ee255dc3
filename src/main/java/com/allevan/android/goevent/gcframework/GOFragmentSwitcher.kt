/*
 * Hosts a sequence of child screens inside the fragment_switcher layout. Subclasses decide each
 * screen through computeNextScreen. The first screen is shown once the view exists, and each
 * presentNextScreen call fades the container over to the next one.
 */
package com.allevan.android.goevent.gcframework

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.GOFragment

abstract class GOFragmentSwitcher : GOFragment(), FragmentSwitcherListener {

    protected var fragmentSwitcherListener: FragmentSwitcherListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflate(inflater, R.layout.fragment_switcher, container)
        // The switcher is its own listener, so calls through fragmentSwitcherListener reach
        // presentNextScreen here.
        fragmentSwitcherListener = this
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only after onCreateView, so fragment_container is already present for the first
        // replace.
        presentNextScreen()
    }

    private fun replaceFragment(fragment: GOFragment) {
        // The child fragment manager places the screen in this switcher's own fragment_container.
        @SuppressLint("CommitTransaction") val transaction = childFragmentManager?.beginTransaction()
        transaction?.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
        transaction?.replace(R.id.fragment_container, fragment)
        // Commits even after the state has been saved, instead of throwing, at the cost of losing
        // the change if state is restored.
        transaction?.commitAllowingStateLoss()
    }

    override fun presentNextScreen() {
        // A null result leaves the current screen in place.
        computeNextScreen()?.let { replaceFragment(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
