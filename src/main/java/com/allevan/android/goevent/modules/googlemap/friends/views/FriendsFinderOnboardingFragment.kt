/*
 * Hosts the friends-finder onboarding steps in a FrameLayout built in code, swapping one step
 * fragment at a time into it through the child fragment manager. OnBoardingManager decides the
 * stage order. The view opens on the current stage, and each nextStage call asks for the following
 * one. Reaching COMPLETED, or calling dismissOnboarding, leaves for GoogleMapFragment. How that
 * exit happens depends on the host activity and on flags in this fragment's arguments, which are
 * forwarded to the map unchanged.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.GOOneFragmentActivity
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager.OnBoardingManager
import com.allevan.android.goevent.root.mobile.MainMobileActivity

/**
 * Presents the on-boarding stages. [showStage] displays each stage and [nextStage]
 * moves to the next stage.
 */
class FriendsFinderOnboardingFragment : GOFragment() {

    /**
     * Container created in onCreateView; its id is containerId, so child transactions can target
     * it.
     */
    private var frameLayout: FrameLayout? = null
    private var locationGranted: Boolean = false

    private val containerId = R.id.friendfinder_fragment_framelayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // context!! requires the fragment to be attached when its view is created.
        frameLayout = FrameLayout(context!!)
        frameLayout?.id = containerId
        frameLayout?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        val currentStage = OnBoardingManager.currentStage(context)
        showStage(currentStage)

        return frameLayout
    }

    fun setLocationGranted(locationGranted: Boolean) {
        this.locationGranted = locationGranted
    }

    fun nextStage() {
        val nextStage = OnBoardingManager.nextOnBoardingStage(context)
        // On COMPLETED the flow leaves for the map; every other stage replaces the current step.
        if (nextStage == OnBoardingManager.Stage.COMPLETED) {
            navigateToMap(locationGranted)

        } else {
            showStage(nextStage)
        }
    }
    private fun showStage(stage: OnBoardingManager.Stage): OnBoardingStepFragment {
        val onBoardingStepFrag = OnBoardingManager.Stage.getFragmentForStage(stage)

        val transaction = this.childFragmentManager.beginTransaction()
        // Replacing rather than adding keeps a single step in the container.
        // commitAllowingStateLoss lets this run after state is saved, though the change may then
        // be lost on restore.
        transaction.replace(containerId, onBoardingStepFrag, "childFragment")
        transaction.commitAllowingStateLoss()
        return onBoardingStepFrag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity != null) {
            // Activity results are forwarded to GOFacebook only when the host is not
            // MainMobileActivity.
            if (activity !is MainMobileActivity) {
                GOFacebook.from(activity!!).onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun navigateToMap(locationGranted: Boolean) {

        // pass the arguments on to the map fragment
        val argumentsMap = arguments
        // Example: in MainMobileActivity with OPEN_FROM_LEFTMENU true, the map replaces this
        // fragment in place. With that flag false or no arguments, the back stack is popped before
        // the map is started. A GOOneFragmentActivity does the same with PRESENT_AS_MODAL, but
        // finishes itself instead of popping. Any other host navigates nowhere.
        if (activity is MainMobileActivity) {
            if (argumentsMap != null && argumentsMap.getBoolean("com.allevan.android.goevent.OPEN_FROM_LEFTMENU", false)) {
                (activity as MainMobileActivity).replaceFragment(GoogleMapFragment::class.java, argumentsMap)
            } else {
                fragmentManager?.popBackStack()
                startFragment(this, GoogleMapFragment::class.java, argumentsMap)
            }
        } else if (activity is GOOneFragmentActivity) {
            if (argumentsMap != null && argumentsMap.getBoolean("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
                (activity as GOOneFragmentActivity).replaceFragment(GoogleMapFragment::class.java, argumentsMap)
            } else {
                activity?.finish()
                startFragment(this, GoogleMapFragment::class.java, argumentsMap)
            }
        }
    }

    override fun getMetricsViewName(): String {
        return "/friend_finder_onboarding"
    }

    fun dismissOnboarding() {
        // Marks onboarding complete before leaving, so any remaining stages are skipped.
        OnBoardingManager.complete(context)
        navigateToMap(locationGranted)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
