/*
 * Answers two separate questions. Whether the privacy step is configured at all is cached for the
 * process. Whether the user accepted is read from secure preferences on every call.
 */
package com.allevan.android.goevent.modules.base.onboarding.privacy

import android.content.Context
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.PrivacyOnBoardingStepFragment

/**
 * Privacy consent: activated when the onboarding has a privacy step; the acceptance is kept in
 * pref privacy_accepted.
 */
object PrivacyHelper {

    private val activated: Boolean by lazy {
        PartnerManager.instance.onBoardingConfig.onboardingListFragments.any { it is PrivacyOnBoardingStepFragment }
    }

    @JvmStatic
    fun isActivated(): Boolean = activated

    /**
     * A missing key counts as not accepted.
     */
    @JvmStatic
    fun hasAccepted(context: Context): Boolean =
            SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getBoolean(GOUtils.getPrivacyAcceptedKey(), false)

    @JvmStatic
    fun accept(context: Context?) {
        // A null context makes accept do nothing, so the consent is not recorded.
        context?.let {
            SecureSharedPreferences(GOUtils.SHARED_PREFS, it).edit().putBoolean(GOUtils.getPrivacyAcceptedKey(), true).apply()
        }
    }
}
