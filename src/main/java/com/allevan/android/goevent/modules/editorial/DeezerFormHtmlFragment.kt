/*
 * Adds a GODeezer login step to the form page. contentID chooses the completed-form page if the
 * form is validated, the form page if the GODeezer session is valid, and the welcome page
 * otherwise. A broadcast receiver reloads the page whenever a status-change broadcast arrives; it
 * is registered in onCreateView and unregistered in onDestroyView. The web view client intercepts
 * the internal login URL and either starts login or treats the user as already logged in.
 * Subclasses override presentDeezerLogin, deezerDidLogin and deezerDidLogout to add behaviour.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.goframework.manager.GOMetricsManager

open class DeezerFormHtmlFragment : FormHtmlFragment() {
    /**
     * Compared case-insensitively in both shouldOverrideUrlLoading overloads, so the page can link
     * to it in any letter case.
     */
    private val loginUrl = "internal://deezerlogin"

    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS" == intent.action) {
                // A broadcast without this extra counts as a logout; login and logout both end in
                // a reload.
                val status = intent.getBooleanExtra("com.allevan.android.goevent.goframework.audio.deezer.DEEZER_CONNECT_STATUS", false)
                if (status) {
                    deezerDidLogin()
                } else {
                    deezerDidLogout()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS")
        // A broadcast that carries categories is delivered only if each of its categories is among
        // the ones added here.
        intentFilter.addCategory(activity?.packageName)
        intentFilter.addCategory("com.allevan.android.goevent.goframework.audio.deezer.category.DEEZER_STATUS")
        activity?.registerReceiver(statusReceiver, intentFilter)

        return view
    }

    override fun onDestroyView() {
        // Pairs with the registration in onCreateView, so each view lifetime has one registration;
        // it runs before super tears the view down.
        activity?.unregisterReceiver(statusReceiver)
        super.onDestroyView()
    }

    private fun reloadContent() {
        // contentID is evaluated again, so a changed session or validation state switches which
        // page loads.
        loadContentId(contentID)
    }

    override fun getWebContent(): String {
        // The id is stored before loading so onResume's comparison and the metrics view name see
        // the page actually shown.
        contentId = contentID
        return getContent(contentId)
    }

    override val contentID: Int
        get() = context?.let { context ->
            formSupportHtmlType.run {
                // Example: not validated with a valid session gives the form page; not validated
                // without a session gives welcome; no context gives -1.
                return@let if (getIsFormValidated(context)) {
                    htmlIdCompletedForm(context)
                } else {
                    val deezer = GODeezer.from(this@DeezerFormHtmlFragment.context)
                    if (deezer.isSessionValid) {
                        htmlIdForm(context)
                    } else {
                        htmlIdWelcome(context)
                    }
                }
            }
        } ?: -1

    override fun getWebLocalContentViewClient(): WebViewClient {
        return DeezerWebContentViewClient()
    }

    open fun presentDeezerLogin() {
        GOMetricsManager.from(context).sendEvent("partner", "deezer", "/form/participate", null)
        // Only starts the connect flow; its outcome comes back later through the status broadcast
        // handled above.
        GODeezer.from(context).connectToDeezerWithAdditionalPermissions(activity, null, null)
    }

    open fun deezerDidLogin() {
        reloadContent()
    }

    open fun deezerDidLogout() {
        reloadContent()
    }

    override fun getBodyPadding(): Int {
        return 0
    }

    /**
     * Both overloads apply the same logic, one for the string-URL callback and one for the request
     * callback on API 21 and above. Returning true consumes the navigation; any other URL falls
     * through to the form client, which handles the form URL.
     */
    protected open inner class DeezerWebContentViewClient : FormWebContentViewClient() {
        @SuppressWarnings("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.equals(loginUrl, ignoreCase = true)) {
                val deezer = GODeezer.from(context)
                if (!deezer.isSessionValid) {
                    presentDeezerLogin()
                } else {
                    deezerDidLogin()
                }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request?.url.toString().equals(loginUrl, ignoreCase = true)) {
                val deezer = GODeezer.from(context)
                if (!deezer.isSessionValid) {
                    presentDeezerLogin()
                } else {
                    deezerDidLogin()
                }
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
