package com.allevan.android.goevent.modules.base.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

/**
 * Runs the steps of the partner's OnBoardingConfig one after the other, skipping those whose
 * permission is already granted. Started by MainMobileActivity for request 8002; when the last step
 * is done it answers RESULT_ONBOARDING_FINISHED, which MainMobileActivity records as the end of the
 * onboarding (as it does when the user leaves with back).
 */
class OnboardingActivity : AppCompatActivity(), OnboardingListener {

    private val steps: List<OnBoardingStepFragment> by lazy {
        PartnerManager.instance.onBoardingConfig.onboardingListFragments.filterNotNull()
    }

    private var currentStep = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The steps are not restored: a recreated activity builds its step list again and runs
        // the flow from the first step still pending.
        super.onCreate(null)
        val container = FrameLayout(this)
        container.id = R.id.onboarding_fragment_container
        setContentView(container)

        proceedToNextStep()
    }

    override fun getOnboardingActivity(): FragmentActivity = this

    override fun getOnboardingContext(): Context = this

    override fun proceedToNextStep() {
        var next = currentStep + 1
        while (next < steps.size && steps[next].hasPermission(this) == true) {
            next++
        }
        currentStep = next

        if (next >= steps.size) {
            onBoardingIsFinished()
            return
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.onboarding_fragment_container, steps[next])
                .commitAllowingStateLoss()
    }

    override fun onBoardingIsFinished() {
        setResult(RESULT_ONBOARDING_FINISHED)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GOFacebook.from(this).onActivityResult(requestCode, resultCode, data)
        steps.getOrNull(currentStep)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.with(this)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Any result other than RESULT_OK ends the onboarding for MainMobileActivity.
         */
        const val RESULT_ONBOARDING_FINISHED = Activity.RESULT_FIRST_USER
    }
}
