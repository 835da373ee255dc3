/*
 * Onboarding step that requests the fine location permission and, once a "never ask again" refusal
 * has been recorded, sends a later refusal to the app's system settings page. onCreateView reads
 * the stored flag and the helper's rationale check to choose between first-time and explanation
 * wording, which bindFragmentContent applies. When the constructor receives a listener, the
 * permission result goes to it. Otherwise the inner listener advances the flow on a grant or a
 * refusal, records "never ask again", or opens settings. settingsWasOpened carries state across
 * the trip to settings, so that onFragmentStart can advance when the user comes back.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.base.onboarding.step.view.LocationOnBoardingStepView

/**
 * [OnBoardingStepFragment] to request the location permission.
 */
open class LocationOnBoardingStepFragment(protected val mPermissionListener: PermissionHelper.RequestPermissionListener? = null) : OnBoardingStepFragment() {

    protected var textMngr: GOTextManager? = null
    private var onBoardingContext: Context? = null
    /**
     * Selects the explanation title and body texts instead of the first-time ones.
     */
    protected var displayExplanationsWording: Boolean = false
    /**
     * Snapshot of the stored flag, taken only in onCreateView. Writing the flag in the refusal
     * handler does not update it, so the settings path applies only after the view is created
     * again.
     */
    private var hasCheckNeverAskForLocationAgain: Boolean = false
    /**
     * Set after the settings screen is launched, and cleared once onFragmentStart has advanced the
     * flow.
     */
    protected var settingsWasOpened: Boolean = false
    protected var permissionHelper: PermissionHelper? = null

    /**
     * The view.
     */
    protected var mLocationOnBoardingStepView: LocationOnBoardingStepView? = null

    /**
     * {@inheritDoc}
     */
    override fun getMetricsViewName(): String = "/location"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        permissionHelper = PermissionHelper.with(activity)
        // Texts and preferences use the listener's context. If that context is null, the stored
        // flag cannot be read and only the rationale check affects the wording.
        onBoardingContext = onboardingListener?.getOnboardingContext()
        textMngr = GOTextManager.from(onBoardingContext)
        val context = onBoardingContext
        // && binds tighter than ||, so this reads as (context present and flag stored) or
        // rationale needed.
        displayExplanationsWording = context != null && SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getLocationNeverAskAgain(), false)
                || permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == true
        hasCheckNeverAskForLocationAgain = context != null && SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getLocationNeverAskAgain(), false)

        mLocationOnBoardingStepView = LocationOnBoardingStepView(this)
        mLocationOnBoardingStepView?.inflateOnboardingView()
        return mLocationOnBoardingStepView
    }

    /**
     * Returns true if the location permission is granted.
     *
     * @param context the current [Context].
     * @return true if the location permission is granted.
     */
    override fun hasPermission(context: Context): Boolean? {
        // The context is cast to FragmentActivity, so passing any other Context type throws
        // ClassCastException.
        return PermissionHelper.with(context as FragmentActivity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Binds the content of the fragment.
     */
    override fun bindFragmentContent() {
        if (!displayExplanationsWording) {
            mLocationOnBoardingStepView?.titleTextView?.text = textMngr?.getString(106931)
            mLocationOnBoardingStepView?.bodyTextView?.text = textMngr?.getString(106934)
        } else {
            mLocationOnBoardingStepView?.titleTextView?.text = textMngr?.getString(106932)
            mLocationOnBoardingStepView?.bodyTextView?.text = textMngr?.getString(106935)
        }
    }

    /**
     * Callback method to be invoked when the positive button of this OnBoardingStepView has
     * been clicked.
     */
    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()

        // With an external listener, the dialog is dismissed before the request and that listener
        // owns the result; none of the "never ask again" bookkeeping below runs.
        if (mPermissionListener != null) {
            if (isDialog) {
                dismiss()
            }
            permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, mPermissionListener, false, true)
        } else {
            permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {
            override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantedResults: IntArray) {
                proceedToNextStep()
            }

            override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, refusedResults: IntArray) {
                /* Until "never ask again" has been recorded, remember whether it was checked now
                 * and move on to the next step. Once it has been recorded, open the app settings instead.
                 */

                if (!hasCheckNeverAskForLocationAgain) {
                    // Comparing with false means a null helper stores nothing.
                    if (permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                        onBoardingContext?.let {
                            SecureSharedPreferences("goevent", it)
                                    .edit().putBoolean(GOUtils.getLocationNeverAskAgain(), true)?.apply()
                        }
                    }

                    proceedToNextStep()
                } else {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package URI targets this app's details page. If the context is null,
                    // nothing is started, but settingsWasOpened is still set.
                    val uri = Uri.fromParts("package", onBoardingContext?.packageName, null)
                    intent.data = uri
                    onBoardingContext?.startActivity(intent)
                    settingsWasOpened = true
                    if (isDialog) {
                        dismiss()
                    }
                }
            }

            override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                // When more explanation is needed, the permission is checked again with a simple
                // listener that advances the flow from its onRequestPermissions callback.
                permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHelper.SimpleRequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {
                override fun onRequestPermissions() {
                    proceedToNextStep()
                }
            }, false, true)
            }
        })
        }
    }

    override fun onFragmentStart() {
        super.onFragmentStart()

        // Coming back from settings advances the flow once, and clearing the flag stops later
        // starts from advancing again.
        if (settingsWasOpened) {
            proceedToNextStep()
            settingsWasOpened = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * TAG to identify this Fragment in a stack.
         */
        val TAG = "LocationOnBoardingStepFragment"
    }
}
