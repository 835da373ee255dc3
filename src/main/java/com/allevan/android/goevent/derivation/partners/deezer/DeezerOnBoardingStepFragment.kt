/*
 * Runs the Deezer onboarding step. It shows its own step view and reports whether the step is
 * already satisfied. The positive button starts a Deezer connection that also asks for
 * "manage_library", with this fragment as the connection listener. Completing the connection sends
 * a login metric and moves on, while the negative button sends a close metric.
 */
package com.allevan.android.goevent.derivation.partners.deezer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.DeezerOnBoardingStepView

class DeezerOnBoardingStepFragment : OnBoardingStepFragment(), AudioServiceConnectionListener {

    /**
     * Only usable after onCreate has run.
     */
    private lateinit var textManager: GOTextManager
    protected var mDeezerOnBoardingStepView: DeezerOnBoardingStepView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        textManager = GOTextManager.from(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view receives this fragment and inflates its own layout; it is kept in a field that
        // stays nullable until this point.
        mDeezerOnBoardingStepView = DeezerOnBoardingStepView(this)
        mDeezerOnBoardingStepView?.inflateOnboardingView()
        return mDeezerOnBoardingStepView
    }

    /**
     * Returns true right away for apps that are not Deezer partners. Otherwise Boolean.valueOf
     * yields true only for "true" in any case, so a missing or other text also returns true. Only
     * when that text reads "true" does the result come from the Deezer session.
     */
    override fun hasPermission(context: Context): Boolean? {
        if (!PartnerManager.instance.isDeezerPartner) {
            return true
        }
        // When the welcome step is enabled, the result depends on the Deezer session
        return if (java.lang.Boolean.valueOf(GOTextManager.from(context).getString(502104))) {
            GODeezer.from(context).isSessionValid()
        } else {
            true
        }
    }

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()
        // Because this fragment is the listener, a successful connection arrives in onComplete
        // below.
        GODeezer.from(context).connectToDeezerWithAdditionalPermissions(activity, this, arrayOf("manage_library"))
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()
        GOMetricsManager.from(context).sendEvent("partner", "deezer", "/welcomescreen/close", null)
    }

    override fun onComplete(args: Bundle) {
        GOMetricsManager.from(context).sendEvent("partner", "deezer", "/welcomescreen/login", null)
        // Advances only after the login metric has been sent.
        proceedToNextStep()
    }

    override fun onError() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
