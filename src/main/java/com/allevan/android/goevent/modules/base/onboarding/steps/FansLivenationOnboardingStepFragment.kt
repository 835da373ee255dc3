/*
 * A Live Nation onboarding step that shows a custom FansLivenationOnboardingStepView. Its
 * hasPermission check depends only on whether PartnerManager marks the user as an Lne partner.
 * When the user taps the positive button, it records a metrics event and then moves on to the next
 * step.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.modules.base.onboarding.FansLivenationOnboardingStepView
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

/**
 * The onboarding step 'Live Nation'
 */
class FansLivenationOnboardingStepFragment : OnBoardingStepFragment() {

    /**
     * Stays null until onCreateView runs, which is why the inflate call below uses a safe call.
     */
    private var onboardingView : FansLivenationOnboardingStepView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the custom Live Nation view
        onboardingView = FansLivenationOnboardingStepView(this)
        // The view has to be inflated before it is returned, or the fragment would show an empty
        // view.
        onboardingView?.inflateOnboardingView()
        return onboardingView
    }

    override fun hasPermission(context: Context): Boolean? {
        // Never returns null here: true only when the user is not an Lne partner.
        return !PartnerManager.instance.isLnePartner
    }

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()
        // Report the Live Nation opt-in to metrics
        val bundle = Bundle()
        // The value is the string "true", not a boolean, so whatever reads this event sees text.
        bundle.putString("accept_push", "true")
        GOMetricsManager.from(context).sendUserEvent("livenation_fans", bundle)
        // Runs after the parent handler and the metrics event, so the event is sent before the
        // step moves on.
        proceedToNextStep()
    }
}
