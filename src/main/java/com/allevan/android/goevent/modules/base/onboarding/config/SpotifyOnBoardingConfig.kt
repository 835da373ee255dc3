/*
 * Builds the ordered list of onboarding step fragments for a flow that includes the Spotify step,
 * refilling the inherited onboardingStepFragments list and returning that same list.
 */
package com.allevan.android.goevent.modules.base.onboarding.config

import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.PrivacyOnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.SpotifyOnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.SubscribeOnboardingStepFragment

/**
 * Onboarding configuration whose flow includes the Spotify step.
 */
class SpotifyOnBoardingConfig : OnBoardingConfig() {

    // Handle which flow steps will be attached to the on boarding flow fragment.
    override fun setupOnboardingListFragments(): List<OnBoardingStepFragment?> {
        // Clearing first keeps repeated calls from stacking duplicate steps in the shared list.
        onboardingStepFragments.clear()

        // Steps run in insertion order: privacy, Spotify, Facebook, location, then subscription.
        onboardingStepFragments.add(PrivacyOnBoardingStepFragment())
        onboardingStepFragments.add(SpotifyOnBoardingStepFragment())
        onboardingStepFragments.add(FacebookOnboardingStepFragment())
        // Passing null gives the location step no external permission listener, so it handles the
        // grant and the refusal itself.
        onboardingStepFragments.add(LocationOnBoardingStepFragment(null))
        onboardingStepFragments.add(SubscribeOnboardingStepFragment())
        return onboardingStepFragments
    }
}
