/*
 * Onboarding step that fills its title and body from managed text entries, with the app's project
 * name put into both; the button labels are read from the same text manager on each access. Setup
 * first runs the base setup, then writes the two text views, and only when a context is available.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import java.util.Locale

/**
 * If Block "View" for Onboarding. This block is dedicated for Deezer.
 */
class DeezerOnBoardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {

    /**
     * Kept nullable-safe: the button getters yield null if the manager could not be created.
     */
    private val textManager = GOTextManager.from(parentFragment.context)

    override val positiveButtonText: String?
        get() = textManager?.getString(502339)

    override val negativeButtonText: String?
        get() = textManager?.getString(502340)

    override fun setUpInitialView() {
        super.setUpInitialView()

        context?.let { context ->
            val projectName = GOAppInfo.getProjectName(context)

            // Shadows the field with a manager built from the non-null context for use inside this
            // block.
            val textManager = GOTextManager.from(context)
            val titleText = String.format(Locale.US, textManager.getString(502337), projectName)
            // String.toBoolean is true only for "true" in any case, so "TRUE" selects 502344 while
            // "yes" or an empty entry selects 502338.
            val needsLastFMConnectionBoolean = textManager.getString(502105).toBoolean()
            val bodyTextFormatId = if (needsLastFMConnectionBoolean) 502344 else 502338
            val bodyText = String.format(Locale.US, textManager.getString(bodyTextFormatId), projectName)
            (findViewById<View>(R.id.onboarding_title) as AppCompatTextView).text = titleText
            (findViewById<View>(R.id.onboarding_body_text) as AppCompatTextView).text = bodyText
        }
    }
}
