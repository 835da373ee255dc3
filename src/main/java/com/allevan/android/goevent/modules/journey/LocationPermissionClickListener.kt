/*
 * Asks for ACCESS_FINE_LOCATION through PermissionHelper and hides the web view button once it is
 * granted. On refusal, the first time the system no longer offers an explanation, a
 * never-ask-again flag is stored. Later refusals open the app's settings page. When more
 * explanation is needed, the check runs again with LocationPermissionRetryListener.
 */
package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper

/**
 * Listener used when in a separate fragment that display the message of location permission.
 * This listener is used to request the permission.
 * If the permission is already definitively denied (checked refused and never ask again)
 * then opens the application settings
 */
internal class LocationPermissionClickListener(private val button: Button,
                                               private val fragment: FanJourneyWebFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val permissionHelper: PermissionHelper? = PermissionHelper.with(fragment.activity)
        // Read once per click, before the request, so a flag written during this refusal only
        // affects the next click.
        val neverAskAgain = SecureSharedPreferences("goevent", button.context).getBoolean(GOUtils.getLocationNeverAskAgain(), false)
        // If no helper can be obtained for the fragment's activity, the click does nothing.
        if (permissionHelper != null) {
            permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {

                override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantedResults: IntArray) {
                    // requireView throws if the fragment has no view when the grant arrives.
                    val webViewButton = fragment.requireView().findViewById<Button>(R.id.web_view_button)!!
                    webViewButton.visibility = View.GONE
                }

                override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, refusedResults: IntArray) {
                    if (!neverAskAgain) {
                        when (permissionHelper.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // No rationale offered after a refusal is treated as a permanent
                            // denial, so the next click goes to settings.
                            false -> SecureSharedPreferences("goevent", button.context).edit().putBoolean(GOUtils.getLocationNeverAskAgain(), true)?.apply()
                            else -> {}
                        }
                    } else {
                        val i = Intent()
                        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // A "package" URI with this app's package name opens its own details
                        // screen.
                        i.data = Uri.fromParts("package", button.context.packageName, null)
                        button.context.startActivity(i)
                    }
                }

                override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                    permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, LocationPermissionRetryListener(PermissionHelper.PermissionCode.LOCATION), false, true)
                }
            })
        }
    }
}
