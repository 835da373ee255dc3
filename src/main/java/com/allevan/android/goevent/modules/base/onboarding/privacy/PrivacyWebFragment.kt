/*
 * Supplies the privacy policy HTML to the inherited web content fragment, fetched from the text
 * manager by a numeric text id, and styles it with a transparent background and white text.
 * newInstance puts a matching transparent background value into the fragment arguments.
 */
package com.allevan.android.goevent.modules.base.onboarding.privacy

import android.os.Bundle
import android.webkit.WebView

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.web.WebContentFragment
import com.allevan.fnacfetehuma.R

/**
 * A fragment that loads the privacy policy content from the text manager.
 */
class PrivacyWebFragment : WebContentFragment() {

    /**
     * Fetches the privacy policy content.
     */
    override fun getWebContent(): String? {
        // Fallback markup, returned when the text id is empty, so that a message is still shown.
        val errorContent = "<h3 style=\"text-align: center;\"><span style=\"color: #ffffff;\">" +
                "An error happened while loading the privacy policies" +
                "</span></h3>"

        val privacyTextId = "105"
        if (privacyTextId.isEmpty())
        {
            return errorContent
        }

        // Integer.valueOf throws NumberFormatException if the id is not numeric.
        val contentId = Integer.valueOf(privacyTextId)
        return GOTextManager.from(context).getString(contentId, 4, context)
    }

    override fun onWebContentPrepared(webContent: String) {
        // The view is null before it is created and after it is destroyed; in that case the
        // prepared content is dropped and the superclass is not called.
        val rootView = view
        rootView?.let {
            val webView = rootView.findViewById<WebView>(R.id.web_view)!!
            // The old page is cleared before the superclass receives the new content, and the
            // WebView is reloaded afterward.
            webView.clearView()
            super.onWebContentPrepared(webContent)
            webView.reload()
        }
    }

    override fun getBackgroundColor(): String {
        return "transparent"
    }

    override fun getTextColor(): String {
        return "white"
    }

    companion object {
        /**
         * Creates the fragment with a transparent background.
         */
        fun newInstance(): PrivacyWebFragment {
            val args = Bundle()
            // The background argument carries the same transparent value that getBackgroundColor
            // reports.
            args.putString("com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME", "transparent")
            args.putInt("com.allevan.android.goevent.extra.ARGS_WEBVIEW_SCROLLBAR_TYPE", 0)

            val fragment = PrivacyWebFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
