/*
 * An onboarding step that asks the user to log in with Facebook inside the friends finder flow, on
 * top of the shared Facebook step screen. At construction it registers with FriendsFinderManager
 * and it unregisters in onDetach. While registered, a report that the Facebook session opened
 * moves the parent onboarding fragment to its next stage. A successful login turns on favorite
 * sharing through GOAccountManager, and the negative button closes the whole onboarding.
 */
package com.allevan.android.goevent.modules.googlemap.friends

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment

class FriendsFinderFacebookOnBoardingStepFragment : FacebookOnboardingStepFragment(),
    GOFacebook.FacebookUserListener,
    FriendsFinderManager.FriendFinderManagerListener {

    /**
     * Read once at construction. Later status changes reach the step only through the parameter of
     * onFacebookUserFriendPermissionChanged.
     */
    private val facebookFriendsFinderStatus: FriendsFinderManager.FacebookFriendsFinderStatus

    init {
        this.facebookFriendsFinderStatus = FriendsFinderManager.from(parentFragment?.context).facebookFriendsFinderStatus
        // Paired with removeListener in onDetach, so manager callbacks can arrive before the view
        // exists.
        FriendsFinderManager.from(parentFragment?.context).addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val guideline = view?.findViewById<Guideline>(R.id.onboarding_guideline)
        // The layout inflated by the superclass must contain R.id.onboarding_guideline. If the
        // view or the guideline is missing, this cast throws.
        val params = guideline?.layoutParams as ConstraintLayout.LayoutParams
        // Moves the horizontal guideline to 10% of the layout height, for example 160 px down on a
        // 1600 px layout.
        params.guidePercent = 0.1f
        params.orientation = ConstraintLayout.LayoutParams.HORIZONTAL

        guideline!!.layoutParams = params

        return view
    }

    override fun onUserConnected(context: Context) {
        GOAccountManager.from(context).enableFavoriteSharing(true, true)
    }

    override fun onUserDisconnected(context: Context) {

    }

    override fun onUserNotConnected(context: Context) {

    }

    override fun onDetach() {
        super.onDetach()
        FriendsFinderManager.from(parentFragment?.context).removeListener(this)
    }

    override fun onFacebookUserFriendPermissionChanged(facebookFriendsFinderStatus: FriendsFinderManager.FacebookFriendsFinderStatus) {
        // Both opened states advance, so declining the friends permission does not hold up the
        // flow. Any other status leaves this step on screen.
        if (facebookFriendsFinderStatus === FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION || facebookFriendsFinderStatus === FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION) {
            (parentFragment as? FriendsFinderOnboardingFragment)?.nextStage()
        }
    }

    override fun onFriendsListUpdated(friends: List<Friend>) {

    }

    override fun onFriendsListUpdateError(code: Int) {

    }

    override fun onLocationProviderChanged() {

    }

    override fun onNegativeButtonClicked() {
        // The negative button ends the entire onboarding rather than advancing. The cast throws if
        // the parent is not a FriendsFinderOnboardingFragment.
        super.onNegativeButtonClicked()
        (parentFragment as FriendsFinderOnboardingFragment).dismissOnboarding()
    }

    override fun getMetricsViewName(): String { return "/friend_finder_facebook_login" }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
