/*
 * A location permission listener whose onRequestPermissions does nothing, passed in when the check
 * is retried after explanations.
 */
package com.allevan.android.goevent.modules.journey

import com.allevan.android.goevent.goframework.util.PermissionHelper

/**
 * Retries location permission
 */
class LocationPermissionRetryListener internal constructor(code: PermissionHelper.PermissionCode) :
    PermissionHelper.SimpleRequestPermissionListener(code) {

    override fun onRequestPermissions() {
        // no-op
    }
}
