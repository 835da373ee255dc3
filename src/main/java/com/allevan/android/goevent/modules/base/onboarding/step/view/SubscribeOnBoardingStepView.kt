/*
 * Subscribe step page that supplies both button labels from GOTextManager and sets no images, so a
 * blank label hides its button.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

class SubscribeOnBoardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {


    override val positiveButtonText: String?
        get() = GOTextManager.from(context).getString(109006)


    override val negativeButtonText: String?
        get() = GOTextManager.from(context).getString(109007)


}
