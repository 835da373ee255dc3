/*
 * Shows the friends-finder sharing step of onboarding. It builds a
 * FacebookSharingOnboardingStepView bound to this fragment and moves the view's top guideline.
 * Both buttons hand control back to the parent FriendsFinderOnboardingFragment through nextStage.
 * Only the positive button records a metric, writes the sharing-activated flag to
 * SecureSharedPreferences and starts location monitoring, in that order, before advancing.
 */
package com.allevan.android.goevent.modules.googlemap.friends

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.FacebookSharingOnboardingStepView
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment

class FriendsFinderSharingActivationOnBoardingStepFragment : OnBoardingStepFragment() {

    /**
     * Step view created in onCreateView; it stays null until then.
     */
    protected var mSharingOnBoardingStepView: FacebookSharingOnboardingStepView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mSharingOnBoardingStepView = FacebookSharingOnboardingStepView(this)

        mSharingOnBoardingStepView?.inflateOnboardingView()

        // Place the horizontal guideline at 10% of the height
        val guideline = mSharingOnBoardingStepView?.findViewById<Guideline>(R.id.onboarding_guideline)
        // The inflated layout must contain R.id.onboarding_guideline with ConstraintLayout params;
        // if the lookup returns null, this cast throws.
        val params = guideline?.layoutParams as ConstraintLayout.LayoutParams
        params.guidePercent = 0.1f;
        params.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
        // Assigning the params back is what makes the guideline re-lay out with the new percent
        // and orientation.
        guideline?.layoutParams = params

        return mSharingOnBoardingStepView
    }

    override fun onPositiveButtonClicked() {
        val metricsManager = GOMetricsManager.from(parentFragment?.context)
        metricsManager.sendEvent("feature_friends_finder", "activate_sharing", "onboarding", null)

        val context = parentFragment?.context
        // Without a context the flag is not written, yet monitoring is still asked to start and
        // the flow still advances.
        if (context != null) {
            val preferences = SecureSharedPreferences("goevent", context)
            preferences.edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), true)?.apply()
        }

        // Monitoring checks the activation flag, so it starts once the flag is written.
        FriendsFinderManager.from(parentFragment?.context).startMonitoringLocationIfNeeded()

        // The parent must be a FriendsFinderOnboardingFragment, otherwise this cast throws
        // ClassCastException.
        val onBoardingFragment = (parentFragment as FriendsFinderOnboardingFragment)
        onBoardingFragment.nextStage()
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()

        // Declining also advances the flow, but it leaves the flag unwritten and monitoring
        // unstarted.
        val onBoardingFragment = (parentFragment as FriendsFinderOnboardingFragment)
        onBoardingFragment.nextStage()
    }

    override fun getMetricsViewName(): String {
        return "/friend_finder_facebook_sharing"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
