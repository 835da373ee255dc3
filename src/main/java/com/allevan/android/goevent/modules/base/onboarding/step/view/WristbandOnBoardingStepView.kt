/*
 * Wristband step page with labels for both buttons and a fixed icon on the positive one. That
 * button stays visible with only its icon if its label is blank, while the negative button hides
 * when its label is blank.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

class WristbandOnBoardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {


    override val positiveButtonText: String?
        get() = GOTextManager.from(context).getString(108008)


    override val negativeButtonText: String?
        get() = GOTextManager.from(context).getString(108009)

    override val positiveButtonImage: String?
        get() = "onboarding_wristband_icon"

}
