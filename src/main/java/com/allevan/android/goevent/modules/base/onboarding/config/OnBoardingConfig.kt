/*
 * Builds the list of step fragments once per config through setupOnboardingListFragments, which a
 * subclass can override to give a partner its own steps. The companion's enabled flag is read once
 * per process from PartnerManager's config and is never recomputed.
 */
package com.allevan.android.goevent.modules.base.onboarding.config

import com.allevan.android.goevent.derivation.partners.deezer.DeezerOnBoardingStepFragment
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.PrivacyOnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.SubscribeOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.WristbandOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.steps.FansLivenationOnboardingStepFragment

/**
 * The onboarding steps of the app, in the order OnboardingActivity shows them. Partner steps
 * report their permission as granted outside their partner, so they are skipped there.
 */
open class OnBoardingConfig {

    /**
     * The list that setupOnboardingListFragments fills and returns. It is cleared first, so
     * calling that method again does not duplicate steps.
     */
    protected val onboardingStepFragments: MutableList<OnBoardingStepFragment?> = ArrayList()

    /**
     * Built on first read; a config object is used for one onboarding run.
     */
    val onboardingListFragments: List<OnBoardingStepFragment?> by lazy { setupOnboardingListFragments() }

    open fun setupOnboardingListFragments(): List<OnBoardingStepFragment?> {
        onboardingStepFragments.clear()

        // The order of these adds is the order in which the steps are shown.
        onboardingStepFragments.add(PrivacyOnBoardingStepFragment())
        onboardingStepFragments.add(DeezerOnBoardingStepFragment())
        onboardingStepFragments.add(FacebookOnboardingStepFragment())
        onboardingStepFragments.add(LocationOnBoardingStepFragment(null))
        onboardingStepFragments.add(SubscribeOnboardingStepFragment())
        onboardingStepFragments.add(WristbandOnboardingStepFragment())
        onboardingStepFragments.add(FansLivenationOnboardingStepFragment())
        return onboardingStepFragments
    }

    companion object {
        /**
         * Reading this flag also builds the step list of the partner config if it has not been
         * built yet.
         */
        private val enabled: Boolean by lazy {
            PartnerManager.instance.onBoardingConfig.onboardingListFragments.isNotEmpty()
        }

        /**
         * True when the partner's configuration has at least one step.
         */
        @JvmStatic
        fun isEnabled(): Boolean = enabled
    }
}
