/*
 * Onboarding step for the location permission whose positive button label depends on whether more
 * explanation is needed. Setup reads the stored never-ask-again flag and the permission helper,
 * sets the two flags, and only then runs the base setup so the labels read the new state. The
 * positive button always carries a location icon.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.Manifest
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

/**
 * If Block "View" for Onboarding. This block is dedicated for location.
 */
class LocationOnBoardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {

    private val textManager = GOTextManager.from(parentFragment.context)
    /**
     * Null if the helper cannot be created; then the explanation check counts as false.
     */
    private var permissionHelper: PermissionHelper? = PermissionHelper.with(parentFragment.activity)
    private var showExplanation: Boolean = false
    private var neverAskAgain: Boolean = false

    /**
     * Read on each access; the initial setup sets showExplanation before the base setup reads it.
     */
    override val positiveButtonText: String?
        get() = if(!showExplanation) {
            textManager?.getString(108005)
        } else {
            textManager?.getString(108006)
        }

    override val negativeButtonText: String?
        get() = textManager?.getString(108007)

    override fun setUpInitialView() {
        // With no context both flags stay false and the first positive label is used.
        parentFragment.context?.let {
            val sharedPrefs = SecureSharedPreferences("goevent", it)
            // A stored never-ask-again flag forces the explanation label; otherwise the helper's
            // rationale check decides, and a null result counts as false.
            this.showExplanation = if (sharedPrefs.getBoolean(GOUtils.getLocationNeverAskAgain(), false)) true else permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == true
            this.neverAskAgain = sharedPrefs.getBoolean(GOUtils.getLocationNeverAskAgain(), false)
        }

        super.setUpInitialView()
    }

    override val positiveButtonImage: String?
        get() = "onboarding_location_icon"

    companion object {
        val TAG = "LocationOnBoardingStepView"
    }
}
