/*
 * Base for onboarding step fragments. When attached, it takes the hosting activity as its
 * OnboardingListener. It reports a fixed metrics view name and gives subclasses hooks for start,
 * content binding and button clicks. Each of the three show overloads marks the step as a dialog
 * before delegating, so proceedToNextStep knows to dismiss it after telling the listener to
 * advance. The negative button advances by default, so subclasses that override it and call super
 * still move on.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener

abstract class OnBoardingStepFragment : GOFragment() {

    companion object {
        val TAG = "OnBoardingStepFragment"
    }

    var mContainer: ViewGroup? = null
    open var onboardingListener: OnboardingListener? = null

    override fun isFastBackgroundDrawingRequested(): Boolean {
        return fastBackgroundRequested
    }

    private var fastBackgroundRequested: Boolean = false

    override fun getMetricsViewName(): String {
        return "/onboarding"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        onFragmentStart()
    }

    var isDialog: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stores the parent that the framework passes in, which may be null, so subclasses can
        // reach it.
        mContainer = container
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host activity that doesn't implement OnboardingListener leaves the listener unchanged.
        // A null activity falls through, and the nullable cast sets the listener to null.
        if (activity != null && activity !is OnboardingListener) {
            return
        }
        onboardingListener = activity as OnboardingListener?
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        isDialog = true
        super.show(manager, tag)
    }

    override fun showNow(manager: FragmentManager?, tag: String?) {
        isDialog = true
        super.showNow(manager, tag)
    }

    override fun show(transaction: FragmentTransaction?, tag: String?): Int {
        isDialog = true
        return super.show(transaction, tag)
    }

    /**
     * Notifies the listener first, then dismisses only when the step was shown through one of the
     * show overloads.
     */
    protected fun proceedToNextStep() {
        onboardingListener?.proceedToNextStep()
        if (isDialog)
            dismiss()
    }

    /**
     * Tells whether the permission handled by this step is already granted.
     */
    open fun hasPermission(context: Context): Boolean? {
        // Base steps report false; subclasses override this, and the nullable type also allows
        // null.
        return false
    }

    open fun onFragmentStart() {}

    open fun onPositiveButtonClicked() {}

    open fun bindFragmentContent() {}

    open fun onNegativeButtonClicked() {
        proceedToNextStep()
    }
}
