/*
 * Builds a share chooser for one artist or event. The chooser's base intent is a plain-text
 * email/message intent, and Facebook is added as its own entry that posts a link through
 * ShareDialog. The Facebook link comes from a configured URL pattern, with the object's id filled
 * in. metricsTarget is read only when getSharingProvider runs, so it must be set before that call.
 */
package com.allevan.android.goevent.modules.base.schedule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.View

import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.model.Artist
import com.allevan.android.goevent.goframework.model.Event
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo
import com.allevan.android.goevent.goframework.share.GOIntentChooser
import com.allevan.android.goevent.goframework.util.GOAppInfo

import java.util.Locale

class DetailSharingHelper(
        private val objectType: Int,
        private val objectId: Int,
        private val title: String?,
        private val subtitle: String?,
        private val photoSuffix: String?,
        var metricsTarget: String? = null) {

    constructor(artist: Artist) : this(2, artist.id, artist.title, artist.subtitle, artist.photoSuffix)

    constructor(event: Event) : this(2, event.id, event.title, event.subtitle, event.photoSuffix)

    fun getSharingProvider(context: Context, activity: FragmentActivity): GOIntentChooser {
        val textManager = GOTextManager.from(context)
        val appUrl = GOAppInfo.getApplicationUrl(context, true)
        val appName = GOAppInfo.getProjectName(context)

        // The localized template is filled in order with title, app name and app URL, using US
        // locale formatting.
        val text = String.format(Locale.US, GOTextManager.from(context).getString(51543), title, appName, appUrl)
        val emailSharedIntent = Intent(Intent.ACTION_SEND)
        emailSharedIntent.type = "text/plain"
        // The subject uses the US-string lookup, so its language does not follow the message
        // body's localized template.
        emailSharedIntent.putExtra(Intent.EXTRA_SUBJECT, textManager.getUSString(51541, appName))
        emailSharedIntent.putExtra(Intent.EXTRA_TEXT, text)

        var urlPattern = GOConfigManager.from(context).getString("facebook_attachment_href")
        // Only a pattern containing %d is formatted. For example, "…/event/%d" with objectId 42
        // becomes "…/event/42". Any other pattern is used as is, and a null pattern leaves the
        // content URL null.
        if (urlPattern != null && urlPattern.contains("%d")) {
            urlPattern = String.format(Locale.US, urlPattern, objectId)
        }

        val shareDialog = ShareDialog(activity)
        val content = ShareLinkContent.Builder()
                .setContentUrl(urlPattern?.let { Uri.parse(it) })
                .build()

        // The email intent is the chooser's base intent, and the two strings are passed along
        // unchanged.
        val intentChooser = GOIntentChooser(context, emailSharedIntent, "share_detail", metricsTarget)
        intentChooser.addIncluded(GOActivityResolveInfo.forFacebook(context, shareDialog, content))
        // The Facebook entry comes from the included ShareDialog item, and this policy filters out
        // the package com.facebook.katana.
        intentChooser.filterPolicy = GOIntentChooser.ExcludeFilterPolicy("com.facebook.katana")

        return intentChooser
    }

    // NESTED CLASSES

    interface ShareClickListener : View.OnClickListener
}
