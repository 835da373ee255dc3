/*
 * Click listener that takes the user to Apple Music. It holds the activity weakly, so a click
 * after the activity is gone does nothing. If the app package is installed, its launch intent is
 * started; otherwise a view intent opens the Play Store listing. That listing's referrer carries
 * an encoded subscribe link that includes the affiliate token.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.View

import com.allevan.android.goevent.goframework.util.GOApps

import java.lang.ref.WeakReference
import java.net.URLEncoder

class AppleMusicServiceOnClickConnectListener(activity: FragmentActivity) : View.OnClickListener {
    private val activityRef: WeakReference<FragmentActivity>
    private val affiliateToken: String  = "YOUR_AFFILIATE_TOKEN"

    init {
        activityRef = WeakReference(activity)
    }

    override fun onClick(v: View) {
        val activity = activityRef.get()
        activity?.startActivity(createLaunchIntent(activity))
    }

    private fun createLaunchIntent(context: Context): Intent {
        if (GOApps.isAppInstalled(context, "com.apple.android.music")) {
            // Asserts that the package manager returns a launch intent for the installed package.
            return  context.packageManager.getLaunchIntentForPackage("com.apple.android.music")!!
        } else {
            val url: String = buildStoreUrl();
            return Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
    }

    private fun buildStoreUrl(): String {
        var redirectUrl: String = "https://itunes.apple.com/subscribe"
        redirectUrl += "?" + "app=music" + "&" + "at=" + affiliateToken

        // The result takes the form STORE_URL + "id=com.apple.android.music&referrer=utm_source="
        // + the encoded redirect, so "?" becomes "%3F" and "&" becomes "%26" inside the referrer
        // value.
        return STORE_URL + REFERRER + "utm_source=" + URLEncoder.encode(redirectUrl, "utf-8")
    }

    companion object {
        private val STORE_URL = "https://play.google.com/store/apps/details?"
        private val REFERRER = "id=com.apple.android.music" + "&" + "referrer="
    }
}
