/*
 * Onboarding step that offers to connect Spotify. onCreate creates the text manager, and
 * bindFragmentContent later uses it to fill the body and a title formatted with the project name.
 * The positive button starts the Spotify login from the host activity. The negative button
 * advances through the base behaviour, then sends a close metrics event. The step counts as
 * granted when the stored token is valid or can be refreshed.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.modules.base.onboarding.step.view.SpotifyOnboardingStepView
import java.util.Locale

class SpotifyOnBoardingStepFragment : OnBoardingStepFragment() {

    //region Variables

    private var textManager: GOTextManager? = null
    private var stepView: SpotifyOnboardingStepView? = null

    //endregion Variables

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        textManager = GOTextManager.from(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base call stores the container; the view it returns is discarded in favour of the
        // step view.
        super.onCreateView(inflater, container, savedInstanceState)

        stepView = SpotifyOnboardingStepView(this)
        stepView?.inflateOnboardingView()
        return stepView
    }

    //endregion Lifecycle

    //region OnBoardingStepFragment

    override fun hasPermission(context: Context): Boolean? = GOSpotify.isTokenValid(context) || GOSpotify.canRefreshToken(context)

    override fun bindFragmentContent() {
        super.bindFragmentContent()

        val context = context
        // Without a context the title stays null. A missing format string falls back to an empty
        // one, which formats to an empty title.
        val title = context?.let { String.format(Locale.US, textManager?.getString(110201) ?: "", GOAppInfo.getProjectName(it)) }

        stepView?.let {
            it.titleTextView.text = title
            it.bodyTextView.text = textManager?.getString(110202)
        }
    }

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()
        GOSpotify.login(activity)
    }

    override fun onNegativeButtonClicked() {
        // The super call advances to the next step, dismissing when shown as a dialog, before the
        // close event is sent.
        super.onNegativeButtonClicked()
        GOMetricsManager.from(context).sendEvent("partner", "spotify", "/welcomescreen/close", null)
    }

    //endregion OnBoardingStepFragment
}
