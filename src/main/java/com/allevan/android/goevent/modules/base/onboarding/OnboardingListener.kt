/*
 * Lets an onboarding step reach its host activity and context, move to the next step, and signal
 * completion.
 */
package com.allevan.android.goevent.modules.base.onboarding

import android.content.Context
import android.support.v4.app.FragmentActivity

interface OnboardingListener {
    fun getOnboardingActivity() : FragmentActivity
    fun getOnboardingContext() : Context
    fun proceedToNextStep()
    fun onBoardingIsFinished()
}
