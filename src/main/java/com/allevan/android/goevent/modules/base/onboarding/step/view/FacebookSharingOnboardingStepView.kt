/*
 * Onboarding step for Facebook sharing that sets the step title and then appends a heading line
 * and a body line below it, both coloured with the onboarding main colour. Every text comes from
 * the text manager, so a missing manager leaves these texts null. The container is not cleared
 * here, so the two views are added after whatever the base setup placed there.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

/**
 * If Block "View" for Onboarding. This block is dedicated for Facebook sharing.
 */
class FacebookSharingOnboardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {

    private val colorManager = GOColorManager.from(context)
    private val textManager = GOTextManager.from(context)

    /**
     * This step shows no image on the positive button.
     */
    override// Nothing to do here
    val positiveButtonImage: String?
        get() = null

    override val positiveButtonText: String?
        get() = textManager?.getString(125)
    override val negativeButtonText: String?
        get() = textManager?.getString(108004)

    override fun setUpInitialView() {
        super.setUpInitialView()
        // Uses the title view from the base class, so it must come after super.setUpInitialView.
        titleTextView.text = textManager?.getString(106517)

        val titleText = View.inflate(context, R.layout.gctextview, null) as AppCompatTextView
        titleText.text = textManager?.getString(106518)
        // Colour int 0 is used when the colour manager is null.
        titleText.setTextColor(colorManager?.getColor("onboarding_main_color")?: 0)

        val bodyView = View.inflate(context, R.layout.gctextview, null) as AppCompatTextView
        bodyView.setTextColor(colorManager?.getColor("onboarding_main_color")?: 0)
        bodyView.text = textManager?.getString(106514)

        // Added in order, so the heading sits above the body text.
        bodyContainerLayout.addView(titleText)
        bodyContainerLayout.addView(bodyView)
    }

    companion object {
        val TAG = "FacebookSharingOnboardingStepView"
    }
}
