package com.allevan.android.goevent.goframework.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import java.util.Collections

class GOApps {

    companion object {
        /**
         * Package name of the Spotify application
         */
        const val SPOTIFY = "com.spotify.music"

        /**
         * Package name of the AppleMusic application
         */
        const val APPLEMUSIC = "com.apple.android.music"

        /**
         * Package name of the Deezer application
         */
        const val DEEZER = "deezer.android.app"

        /**
         * Package name of the Facebook application
         */
        const val FACEBOOK = "com.facebook.katana"

        /**
         * Package name of the Twitter application
         */
        const val TWITTER = "com.twitter.android"

        /**
         * List of possible Twitter applications
         */
        fun buildTwitterApps(): List<String> {
            // Each call builds a new list and wraps it as unmodifiable, so callers cannot change
            // it.
            val list = ArrayList<String>()
            list.add("com.levelup.touiteur")
            list.add("com.levelup.touiteurpremium")
            list.add("com.seesmic")
            list.add("com.thedeck.android.app")
            list.add("com.handmark.tweetcaster")
            list.add("com.twidroid")
            // The official client is included here as well as in TWITTER.
            list.add("com.twitter.android")
            list.add("com.jv.falcon.pro")
            list.add("com.dotsandlines.carbon")
            list.add("com.klinker.android.twitter")
            return Collections.unmodifiableList(list)
        }

        /**
         * Returns the URL for the festival page in the Play Store
         *
         * @param context context
         * @return url to the play store page for the festival
         */
        fun getDeezerPlayUtmUrl(context: Context?): String {
            // The text pattern holds the literal token "festivalname", which the package id below
            // replaces.
            val pattern = GOTextManager.from(context).getString(502315)
            // Regex here only matches the plain word, since the pattern holds no metacharacters.
            return pattern.replace(Regex("festivalname"),
                            "com.example.festivalapp".replace("com.allevan.android.", ""))
        }

        /**
         * Check if an application is installed
         *
         * @param context     context
         * @param packageName package name of the application
         * @return true if the application is installed
         */
        fun isAppInstalled(context: Context?, packageName: String): Boolean {
            // A null context or an unknown package leaves this null, so the result is false.
            var appInfo: ApplicationInfo? = null
            try {
                appInfo = context?.packageManager?.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                //Do nothing
            }

            return appInfo != null
        }

        /**
         * Returns the intent to start the Deezer application if it is installed or the Play Store page
         *
         * @param context context
         * @return intent to start the Deezer application or the Play Store page
         */
        fun getIntentForDeezerAppOrPlayStore(context: Context?, metricsSuffix: String): Intent? {
            // Can be null when the app is installed but has no launch intent, or when context is
            // null.
            val intent: Intent?
            val metricsLabelFull: String
            if (isAppInstalled(context, DEEZER)) {
                val manager = context?.packageManager
                intent = manager?.getLaunchIntentForPackage(DEEZER)
                metricsLabelFull = "/redirect_app/$metricsSuffix"
            } else {
                val url = getDeezerPlayUtmUrl(context)
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                metricsLabelFull = "/redirect_store/$metricsSuffix"
            }
            // The event is sent on both paths. The label prefix tells an app redirect from a store
            // redirect.
            GOMetricsManager.from(context).sendEvent("partner", "deezer", metricsLabelFull, null)
            return intent
        }
    }
}
