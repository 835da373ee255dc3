/*
 * Shows a text-managed HTML page that can open a native form and switches to a completed-form page
 * once the form reports success. contentID takes its page ids from formSupportHtmlType: the
 * completed-form page if the stored validation flag is set, otherwise the welcome page. Tapping
 * the internal form URL launches the type's form intent with startActivityForResult.
 * onActivityResult stores the result as the validation flag and reloads, and onResume reloads if
 * the computed id differs from the one shown. contentId holds the id of the page on screen and is
 * updated on every load.
 */
package com.allevan.android.goevent.modules.editorial

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.web.WebContentFragment
import java.util.Locale

open class FormHtmlFragment : WebContentFragment() {
    /**
     * Subclasses override this to choose their page ids, validation flag and form.
     */
    open val formSupportHtmlType: FormHtmlSupportType = FormHtmlSupportType.None

    override fun getWebLocalContentViewClient(): WebViewClient {
        return FormWebContentViewClient()
    }

    override fun getWebContent(): String? {
        contentId = contentID
        return getContent(contentId)
    }

    override fun getMetricsViewName(): String {
        // Uses the page currently shown, e.g. id 15 gives "/schedule/html/15".
        return String.format(Locale.US, "/schedule/html/%s", contentId)
    }

    protected open val contentID: Int
        get() = context?.let {
            formSupportHtmlType.run {
                val welcomeId = htmlIdWelcome(it)
                return if (getIsFormValidated(it)) {
                    htmlIdCompletedForm(it)
                } else {
                    welcomeId
                }
            }
        } ?: -1

    fun loadContentId(contentId: Int) {
        val content = getContent(contentId)
        // The id is recorded before loadContent, so later comparisons and metrics match the page
        // being loaded.
        this.contentId = contentId
        loadContent(content)
    }

    protected fun getContent(textId: Int): String {
        return GOTextManager.from(context).getString(
                textId,
                4,
                context)
    }

    override fun onResume() {
        super.onResume()
        // Picks up changes made while paused, such as a new validation flag; if the id is
        // unchanged, no reload happens.
        val htmlToDisplay = contentID
        if (htmlToDisplay != contentId) {
            loadContentId(htmlToDisplay)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        context?.let {
            if (requestCode == FORM_RESULT) {
                // Any result other than RESULT_OK, including a cancel, clears the flag.
                formSupportHtmlType.setIsFormValidated(it, resultCode == Activity.RESULT_OK)
                loadContentId(contentID)
            }
        }
    }

    open fun presentForm(intent: Intent) {
        // The form intent must name a component; otherwise this throws.
        val className = intent.component!!.className
        // For the first declared type the class name is sent; for any other type its ordinal is
        // sent as text, e.g. ordinal 2 sends "2".
        val sentValue = when (formSupportHtmlType.ordinal) {
            0 -> className
            else -> formSupportHtmlType.ordinal.toString()
        }
        GOMetricsManager.from(context).sendEvent("user_form", "clic", sentValue, null)
        startActivityForResult(intent, FORM_RESULT)
    }

    protected open inner class FormWebContentViewClient : WebContentFragment.LocalContentViewClient() {
        @SuppressWarnings("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The form intent is computed on each navigation; if it is null or the URL differs,
            // the navigation falls through to LocalContentViewClient.
            val formIntent = context?.run { formSupportHtmlType.formToPresent(this) }
            if (url.equals(FORM_URL, ignoreCase = true) && formIntent != null) {
                presentForm(formIntent)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()

            val formIntent = context?.run { formSupportHtmlType.formToPresent(this) }
            if (url.equals(FORM_URL, ignoreCase = true) && formIntent != null) {
                presentForm(formIntent)
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    companion object {
        const val FORM_URL = "internal://form"

        /**
         * Request code that onActivityResult matches to recognise the form's result.
         */
        const val FORM_RESULT = 98
    }
}
