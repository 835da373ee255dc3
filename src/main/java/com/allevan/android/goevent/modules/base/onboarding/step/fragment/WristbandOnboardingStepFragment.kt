/*
 * Shows an onboarding step whose positive button opens the URL from text 106915 as an intent and
 * advances only once the fragment starts again. onPositiveButtonClicked sets proceedOnStart after
 * starting the activity, and onFragmentStart consumes that flag by calling proceedToNextStep and
 * clearing it.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.modules.base.onboarding.step.view.WristbandOnBoardingStepView

class WristbandOnboardingStepFragment: OnBoardingStepFragment() {

    /**
     * Always false, whatever the context holds.
     */
    override fun hasPermission(context: Context): Boolean? {
        return false
    }

    private var proceedOnStart = false
    private var wristbandStepView: WristbandOnBoardingStepView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        wristbandStepView = WristbandOnBoardingStepView(this)
        wristbandStepView?.inflateOnboardingView()

        return wristbandStepView
    }

    override fun bindFragmentContent() {
        wristbandStepView?.titleTextView?.text =
            GOTextManager.from(context).getString(106911)
        wristbandStepView?.bodyTextView?.text =
            GOTextManager.from(context).getString(106912)
    }

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()

        val intent = GOIntentHelper.getUrlIntent(
            context,
            GOTextManager.from(context).getString(106915)
        )

        // If context is null nothing is launched, but the flag below is still set.
        context?.startActivity(intent)

        // Move on to the next step once the user comes back to the app.
        proceedOnStart = true
    }

    override fun onFragmentStart() {
        super.onFragmentStart()

        // Cleared after proceeding so a later start does not advance a second time.
        if (proceedOnStart) {
            proceedToNextStep()
            proceedOnStart = false
        }
    }

    override fun getMetricsViewName(): String {
        return "/wristband"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
