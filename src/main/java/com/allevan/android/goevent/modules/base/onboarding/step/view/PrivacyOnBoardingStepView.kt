/*
 * Privacy step page with a single positive button whose label comes from the text manager and
 * which has no image. After base setup the negative button is set to GONE, so its space collapses,
 * unlike the INVISIBLE used by the base class.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.view.View
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

class PrivacyOnBoardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {
    private var textManager: GOTextManager? = GOTextManager.from(parentFragment.context)
    companion object {
        val TAG = "PrivacyOnBoardingStepView"
    }


    override val positiveButtonText: String?
        get() = textManager?.getString(120101)

    override val negativeButtonText: String?
        get() = null

    override val positiveButtonImage: String?
        get() = null


    override fun setUpInitialView() {
        super.setUpInitialView()
        negativeButton.visibility = View.GONE
    }

}
