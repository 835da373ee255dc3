/*
 * Spotify step page whose two button labels come from a text manager, with a fixed icon on the
 * positive button.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

class SpotifyOnboardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {
    private var textManager: GOTextManager? = null


    override val positiveButtonText: String?
        get() = textManager?.getString(110203)

    override val negativeButtonText: String?
        get() = textManager?.getString(110204)

    override val positiveButtonImage: String?
        get() = "onboarding_spotify_icon"



    /**
     * textManager stays null until this point and the label getters return null without it, so it
     * must be set before super reads them. Otherwise only the icon would show and the negative
     * button would be hidden.
     */
    override fun setUpInitialView() {
        textManager = GOTextManager.from(context)
        super.setUpInitialView()
    }
}
