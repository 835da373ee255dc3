/*
 * An onboarding step that requests fine location permission for the friends finder. onCreateView
 * caches the parent onboarding fragment and the application context, registers with
 * FriendsFinderManager and positions the guideline. onDetach unregisters from the manager. The
 * positive button asks for ACCESS_FINE_LOCATION. A grant is recorded on the parent, which then
 * advances, while a refusal treated as final stores a never-ask-again flag in
 * SecureSharedPreferences and advances. When more explanation is needed, the request is made once
 * more with friendFinderLocationPermissionListener. The negative button and location provider
 * changes advance the parent directly.
 */
package com.allevan.android.goevent.modules.googlemap.friends

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnBoardingStepFragment
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment

/**
 * permissionsListener goes only to the base step. The button handler below builds its own
 * listener.
 */
class FriendsFinderLocationOnboardingStepFragment(permissionsListener: PermissionHelper.RequestPermissionListener? = null) :
    LocationOnBoardingStepFragment(permissionsListener),
    FriendsFinderManager.FriendFinderManagerListener {

    /**
     * Set when the view is created and used to write the never-ask-again flag; the stage still
     * advances either way.
     */
    private var onBoardingContext: Context? = null
    /**
     * Checked before the never-ask-again flag is written. While it is false, the refusal branches
     * depend only on shouldShowMoreExplanations.
     */
    private var hasCheckNeverAskForLocationAgain: Boolean = false
    /**
     * Cached so that permission callbacks, which can arrive later, reach the parent without
     * casting again.
     */
    private var mParentFragment: FriendsFinderOnboardingFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Hard cast, so view creation throws unless a FriendsFinderOnboardingFragment hosts this
        // step.
        mParentFragment = parentFragment as FriendsFinderOnboardingFragment
        // Keeping the application context rather than the fragment's leaves it usable for the
        // preference write when a permission result arrives after the fragment has detached.
        onBoardingContext = context?.applicationContext
        // Runs on each view creation. It is paired with removeListener in onDetach.
        FriendsFinderManager.from(context).addListener(this)

        val view = super.onCreateView(inflater, container, savedInstanceState)

        val guideline = view?.findViewById<Guideline>(R.id.onboarding_guideline)
        val params = guideline?.layoutParams as ConstraintLayout.LayoutParams
        // Same 10% horizontal guideline as the Facebook step.
        params.guidePercent = 0.1f
        params.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
        guideline!!.layoutParams = params

        return view
    }

    override fun onPositiveButtonClicked() {
        // If permissionHelper is null, tapping the button does nothing.
        permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {
            override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantedResults: IntArray) {
                mParentFragment?.setLocationGranted(true)
                mParentFragment?.nextStage()
            }

            override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, refusedResults: IntArray) {
                val permissionHelper = permissionHelper
                // The refusal counts as final only when the helper reports that no further
                // explanation should be shown. If it returns true, or the helper is null, nothing
                // happens and the user can tap again.
                if (!hasCheckNeverAskForLocationAgain && permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                    // The user refused for good: remember not to ask again
                    val onBoardingContext = onBoardingContext
                    if (onBoardingContext != null) {
                        val preferencesEditor = SecureSharedPreferences("goevent", onBoardingContext).edit()
                            .putBoolean(GOUtils.getLocationNeverAskAgain(), true)

                        preferencesEditor?.apply()
                    }
                    mParentFragment?.nextStage()
                }
            }

            override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                val permissionHelper = permissionHelper
                // Same final-refusal test as the refusal handler. It writes the flag and advances.
                if (permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                    val onBoardingContext = onBoardingContext
                    if (onBoardingContext != null) {
                        val preferencesEditor = SecureSharedPreferences("goevent", onBoardingContext).edit()
                            .putBoolean(GOUtils.getLocationNeverAskAgain(), true)

                        preferencesEditor?.apply()
                    }
                    mParentFragment?.nextStage()
                }

                // Runs whether or not the step just advanced. It asks again with both flags true
                // and routes the answer to friendFinderLocationPermissionListener.
                permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, friendFinderLocationPermissionListener, true, true)
            }
        })
    }

    override fun onNegativeButtonClicked() {
        // Skipping location moves on to the next stage. It does not dismiss the onboarding the way
        // the Facebook step does.
        mParentFragment?.nextStage()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the addListener in onCreateView.
        FriendsFinderManager.from(context).removeListener(this)
    }

    override fun onFacebookUserFriendPermissionChanged(facebookFriendsFinderStatus: FriendsFinderManager.FacebookFriendsFinderStatus) {

    }

    override fun onFriendsListUpdated(friends: List<Friend>) {

    }

    override fun onFriendsListUpdateError(code: Int) {

    }

    override fun onLocationProviderChanged() {
        // Any location provider change reported by the manager advances the step, whether or not a
        // permission result has come in.
        mParentFragment?.nextStage()
    }

    override fun getMetricsViewName(): String { return "/friend_finder_location" }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A getter, so each read builds a new listener. Grant and refusal are handled as in the
     * button's listener. When more explanation is needed, though, it advances instead of asking
     * again, so the request chain stops after a single retry.
     */
    val friendFinderLocationPermissionListener: PermissionHelper.RequestPermissionListener
        get() {
            return object : PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {
                override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantedResults: IntArray) {
                    mParentFragment?.setLocationGranted(true)
                    mParentFragment?.nextStage()
                }

                override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, refusedResults: IntArray) {
                    if (!hasCheckNeverAskForLocationAgain && permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                        val onBoardingContext = onBoardingContext
                        if (onBoardingContext != null) {
                            val preferencesEditor = SecureSharedPreferences("goevent", onBoardingContext).edit()
                            if (preferencesEditor != null) {
                                preferencesEditor
                                    .putBoolean(GOUtils.getLocationNeverAskAgain(), true)
                                    ?.apply()
                            }
                        }
                        mParentFragment?.nextStage()

                    }
                }

                override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                    // Advances without re-requesting, which ends the retry chain.
                    mParentFragment?.nextStage()
                }
            }
        }

    companion object {
        val TAG: String = "FriendsFinderLocationOnboardingStepFragment"

    }
}
