/*
 * Onboarding step that shows the privacy terms in a child web fragment and records acceptance.
 * onCreateView builds the step view and embeds the web fragment in the body container. It enables
 * the positive button once the scroll view reaches its bottom, or five seconds after creation,
 * whichever comes first. bindFragmentContent sets that button disabled at half alpha. Accepting
 * stores the acceptance through PrivacyHelper and then advances. The step counts as already
 * granted when privacy handling is off or the user accepted before.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyWebFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.PrivacyOnBoardingStepView
import com.allevan.fnacfetehuma.R

class PrivacyOnBoardingStepFragment : OnBoardingStepFragment() {

    private var textManager: GOTextManager? = null
    private var context: Context? = null
    private var webFragment: PrivacyWebFragment? = null
    protected var mPrivacyOnBoardingStepView: PrivacyOnBoardingStepView? = null

    override fun hasPermission(context: Context): Boolean? {
        // With privacy handling off there is nothing to accept, so the step counts as granted.
        if (!PrivacyHelper.isActivated())
            return true
        val hasAccepted = PrivacyHelper.hasAccepted(context)
        if (!hasAccepted)
            return false
        return true
    }

    override fun bindFragmentContent() {
        super.bindFragmentContent()
        // The title comes from the text manager by numeric key; a null manager leaves the title
        // empty.
        mPrivacyOnBoardingStepView?.titleTextView?.text = textManager?.getString(120100)
        mPrivacyOnBoardingStepView?.positiveButton?.isEnabled = false
        mPrivacyOnBoardingStepView?.positiveButton?.alpha = 0.5f
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The context comes from the listener, which onAttach sets before the view is created;
        // without a listener, context stays null.
        context = onboardingListener?.getOnboardingContext()
        textManager = GOTextManager.from(context)
        val webFragment = PrivacyWebFragment.newInstance()
        this.webFragment = webFragment
        mPrivacyOnBoardingStepView = PrivacyOnBoardingStepView(this)
        mPrivacyOnBoardingStepView?.inflateOnboardingView()
        val linearLayout = mPrivacyOnBoardingStepView?.findViewById<LinearLayout>(R.id.onboarding_body_container)
        linearLayout?.let {
            // The web content is added to the child fragment manager, using the body container's id.
            val transaction = childFragmentManager.beginTransaction().add(it.id, webFragment)
            transaction.commit()
        }
        val scrollView = mPrivacyOnBoardingStepView?.findViewById<ScrollView>(com.allevan.android.goevent.R.id.onboarding_scrollview)

        val vto = scrollView?.viewTreeObserver
        vto?.addOnScrollChangedListener {
            // The content child of the ScrollView tells whether its bottom has been reached.
            val child = scrollView!!.getChildAt(0)
            // For example, a child bottom of 1800 with a 1200-high viewport scrolled to 600 gives
            // 1800 <= 1800, so the button is enabled; at scrollY 500 it is not.
            if (child.bottom <= scrollView.height + scrollView.scrollY) {
                enablePositiveButton()
            }
        }

        // Fallback that enables the button after 5000 ms even if no scroll event ever fires, such
        // as when the content is too short to scroll.
        Handler().postDelayed({
            enablePositiveButton()
        }, 5000)
        return mPrivacyOnBoardingStepView
    }

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()
        // Acceptance is stored before advancing, so hasPermission reports true afterwards while
        // privacy handling is activated.
        PrivacyHelper.accept(context)
        proceedToNextStep()
        webFragment = null
    }

    private fun enablePositiveButton(){
        // Full alpha undoes the 0.5 dimming set in bindFragmentContent.
        mPrivacyOnBoardingStepView?.positiveButton?.isEnabled = true
        mPrivacyOnBoardingStepView?.positiveButton?.alpha = 1f
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
