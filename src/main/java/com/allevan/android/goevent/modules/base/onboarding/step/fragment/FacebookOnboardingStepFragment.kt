/*
 * Onboarding step that asks the user to connect Facebook. The step counts as satisfied when no
 * Facebook-based feature is enabled or when the session is already connected. onCreate gets the
 * text manager that bindFragmentContent uses to fill the step view's title and feature list, and
 * onCreateView builds that view. Tapping the positive button registers this fragment as a user
 * listener and starts a session task. onUserConnected then enables favorite sharing and advances
 * the flow.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.goframework.facebook.FacebookConfigHelper
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.view.FacebookOnBoardingStepView

/**
 * [OnBoardingStepFragment] to connect to Facebook.
 */
open class FacebookOnboardingStepFragment : OnBoardingStepFragment(), GOFacebook.FacebookUserListener {
    private var colorManager: GOColorManager? = null
    private var textManager: GOTextManager? = null

    /**
     * View
     */
    private var stepView: FacebookOnBoardingStepView? = null

    /**
     * {@inheritDoc}
     */
    override fun getMetricsViewName(): String = "/facebook_login"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The view is built from this fragment and kept so that bindFragmentContent can reach its
        // title and feature text list.
        stepView = FacebookOnBoardingStepView(this)
        stepView?.inflateOnboardingView()
        return stepView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        colorManager = GOColorManager.from(context)
        textManager = GOTextManager.from(context)
    }

    /**
     * Returns true if the user has logged in with Facebook.
     *
     * @param context the current [Context].
     * @return true if the user has logged in with Facebook.
     */
    override fun hasPermission(context: Context): Boolean? {
        // When no Facebook feature is enabled, there is nothing to grant and the step reports
        // true.
        return if (hasAtLeastOneFacebookFeature()) {
            GOFacebook.from(context).isConnected
        } else true

    }

    /**
     * Returns true if at least one Facebook based feature is enabled.
     *
     * @return true if at least one Facebook based feature is enabled.
     */
    private fun hasAtLeastOneFacebookFeature(): Boolean {
        return FacebookConfigHelper(activity).hasAtLeastOneFacebookBasedFeature()
    }

    /**
     * {@inheritDoc}
     */
    override fun onPositiveButtonClicked() {
        val facebook = GOFacebook.from(activity)
        // Registering before execute lets onUserConnected receive the connection, and only that
        // callback advances the flow; sessionOpened only dismisses the dialog.
        facebook.registerUserListener(activity, this)
        facebook.execute(activity, object : GOFacebook.FacebookSessionTask(facebook) {
            override fun sessionOpened(context: Context) {
                if (showsDialog) {
                    dismiss()
                }
            }

            override fun permissionsDenied(context: Context) {
            }

            override fun permissionsEnsured(context: Context) {
            }

            override fun sessionClosed(context: Context) {
            }
        })
        // When shown as a dialog, the fragment is dismissed right after the session task starts,
        // without waiting for any callback.
        if (showsDialog) {
            dismiss()
        }
    }

    /**
     * Binds the content of the fragment.
     */
    override fun bindFragmentContent() {
        val titleTextView = stepView?.titleTextView
        // Clearing first lets binding run again without duplicating feature lines.
        stepView?.featureTexts?.clear()

        val facebookHelper = FacebookConfigHelper(context)
        // A lone active feature that is sharing gets its own title and a single line. Any other
        // mix, such as sharing plus one other feature, gets the generic title and one line for
        // each active feature, in enum order.
        if (!facebookHelper.hasMultipleFacebookBasedFeature() && facebookHelper.sharingFeatureIsActive) {
            // Only the sharing feature is active
            titleTextView?.text = textManager?.getString(106901)
            // textManager is asserted non-null here, so this branch needs onCreate to have run
            // first.
            stepView?.featureTexts?.add(textManager!!.getString(106902))
        } else {
            titleTextView?.text = textManager?.getString(106905)

            for (feature in FacebookConfigHelper.FacebookFeatures.values()) {
                if (feature.isActive(context)) {
                    stepView?.featureTexts?.add(feature.text(context))
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onUserConnected(context: Context) {
        // Favorite sharing is enabled before the flow moves to the next step.
        GOAccountManager.from(context).enableFavoriteSharing(true, true)
        proceedToNextStep()
    }

    /**
     * {@inheritDoc}
     */
    override fun onUserNotConnected(context: Context) {
        //Do nothing
    }

    /**
     * {@inheritDoc}
     */
    override fun onUserDisconnected(context: Context) {
        //Do nothing
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * TAG to identify this Fragment in a stack.
         */
        val TAG = "FacebookOnboardingStepFragment"
    }
}
