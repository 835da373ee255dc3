/*
 * Gives WebContentFragment the form URL and a WebViewClient, and that client alone decides when
 * the form is complete.
 */
package com.allevan.android.goevent.modules.form

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import com.allevan.android.goevent.goframework.web.WebContentFragment
import com.allevan.android.goevent.modules.editorial.FormHtmlFragment
import java.util.Locale

/**
 * The Deezer VIP lounge contest form, served by the forms API in the user's language and filled in
 * a WebView. When the sent form's page opens the app's form link (internal://form), the activity
 * answers RESULT_OK to FormHtmlFragment's request and closes; leaving it otherwise answers
 * RESULT_CANCELED.
 */
class DeezerVipLoungeFormFragment : WebContentFragment() {

    override fun getWebUrl(): String {
        // Without a context the language falls back to 0. Locale.ROOT keeps locale-specific digits
        // out of the formatted URL.
        val language = context?.let { GOLocaleManager.from(it).getLanguage() } ?: 0
        return String.format(Locale.ROOT, GOWebServiceUtils.FORM_URL, FORM_ID, language, FORMS_API_KEY)
    }

    override fun getWebContentViewClient(): WebViewClient = FormViewClient()

    override fun getMetricsViewName(): String = "/deezer_lounge/form"

    private inner class FormViewClient : WebContentViewClient() {
        /**
         * Any URL starting with http, https included, returns false so the WebView loads it
         * itself; other schemes go on to WebContentViewClient.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Case is ignored when matching the completion link. Returning true stops the WebView
            // from trying to load that link.
            if (url.equals(FormHtmlFragment.FORM_URL, ignoreCase = true)) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
                return true
            }
            // The form and its pages stay in the WebView.
            return !url.startsWith("http") && super.shouldOverrideUrlLoading(view, url)
        }
    }

    companion object {
        private const val FORM_ID = "deezer-vip-lounge"
        private const val FORMS_API_KEY = "YOUR_FORMS_API_KEY"
    }
}
