/*
 * Collects app identity details: the version code and name from the package manager, store and web
 * URLs, a cached location-permission check, and version strings read from the update, map and text
 * managers. The methods do not depend on each other. Only hasPermissionToLocation keeps state, in
 * a field shared across calls.
 */
package com.allevan.android.goevent.goframework.util

import android.content.Context
import android.content.pm.PackageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.GOUpdateManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager

object GOAppInfo {

    private const val baseUrl = "http://apps.example/app/"
    private const val marketUrlPrefix = "market://details?id="
    /**
     * MIN_VALUE means "not checked yet". Once a granted result is stored, it is never
     * checked again.
     */
    private var locationPermissionState = Integer.MIN_VALUE

    /**
     * A fixed string, not read from the installed package.
     */
    val productVersionName: String
        get() = "6.45.0"

    /**
     * Any failure in the package lookup returns defaultValue instead of throwing.
     */
    fun getApplicationVersionCode(context: Context, defaultValue: Int): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            defaultValue
        }

    }

    fun getProjectVersionName(context: Context): String {
        return try {
            // The !! turns a missing versionName into an exception, which the catch maps to an
            // empty string like any other lookup failure.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        } catch (e: Exception) {
            ""
        }

    }

    @JvmOverloads fun getApplicationUrl(context: Context, space: Boolean = false): String {
        return baseUrl + "festival-2019" + (if (space) " " else "")
    }

    /**
     * Appends the running package name to the store URI prefix.
     */
    fun getApplicationMarketAppUrl(context: Context) = marketUrlPrefix + context.packageName

    fun hasPermissionToLocation(context: Context?): Boolean {
        if (locationPermissionState == Integer.MIN_VALUE) {
            val result = context?.packageManager?.checkPermission(
                android.Manifest.permission.ACCESS_FINE_LOCATION, context.packageName)
            // Results other than granted leave the state unchecked, so the next call
            // checks again.
            if (result != null && result == PackageManager.PERMISSION_GRANTED) {
                locationPermissionState = PackageManager.PERMISSION_GRANTED
            }
        }

        // A null context gives false even when a grant was cached earlier.
        return context != null && locationPermissionState == PackageManager.PERMISSION_GRANTED
    }

    fun getDataVersion(context: Context): String {
        val currentScheduleVersion = GOUpdateManager.from(context).currentDatabaseVersion
        val currentImagesVersion = GOUpdateManager.from(context).currentImagesVersion
        val currentMapInfoCredits = GOMapManager.from(context).mapInfoForCredits

        // The parts are separated by HTML line breaks, so the text is meant to be rendered as
        // HTML; for example, versions 3 and 7 with credits C give S:3 - I:7<br />M:C<br />.
        return String.format("S:%s - I:%s<br />M:%s<br />", currentScheduleVersion,
                currentImagesVersion, currentMapInfoCredits)
    }

    /**
     * Returns the same database version as getDataVersion, on its own and as text.
     */
    fun getScheduleVersion(context: Context): String {
        return GOUpdateManager.from(context).currentDatabaseVersion.toString()
    }

    fun getImagesVersion(context: Context): String {
        return GOUpdateManager.from(context).currentImagesVersion.toString()
    }

    fun getProjectName(context: Context): String {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.project_name)
    }

    fun getMapVersion(context: Context): String {
        return GOMapManager.from(context).mapInfoString
    }

}
