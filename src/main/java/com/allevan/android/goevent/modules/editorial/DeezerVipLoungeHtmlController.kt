/*
 * Specialises the login form for the DeezerVipLounge content type. It sends a lounge metrics event
 * after each of the parent's login-start, login-success and form-open actions. Its web client runs
 * a script once per client instance after the form page finishes loading. The script appends the
 * stored first name to the first element with class DeezerUser.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.Intent
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import java.util.Locale

class DeezerVipLoungeHtmlController : DeezerFormHtmlFragment() {

    /**
     * Selects the content ids, validation flag and form intent that the parent classes use.
     */
    override val formSupportHtmlType: FormHtmlSupportType = FormHtmlSupportType.DeezerVipLounge

    override fun getWebLocalContentViewClient(): WebViewClient {
        return DeezerVipLoungeWebContentViewClient()
    }

    override fun presentDeezerLogin() {
        // super runs first so the parent's own metric and connect call happen before the lounge
        // event.
        super.presentDeezerLogin()
        GOMetricsManager.from(context).sendEvent("deezer_lounge", "open", "login", null)
    }

    override fun deezerDidLogin() {
        // The parent's reload is started before the lounge login event is recorded.
        super.deezerDidLogin()
        GOMetricsManager.from(context).sendEvent("deezer_lounge", "login", "", null)
    }

    override fun presentForm(intent: Intent) {
        // The form activity is started by super before this click event is sent.
        super.presentForm(intent)
        GOMetricsManager.from(context).sendEvent("deezer_lounge", "enter_contest_click", "", null)
    }

    protected inner class DeezerVipLoungeWebContentViewClient : DeezerWebContentViewClient() {
        private var loaded = false

        // Script appending the stored first name to the page's DeezerUser element
        private fun buildWelcomeScript(): String {
            context?.let {
                val deezer = GOUtils.getDeezer()
                val sharePrefs = SecureSharedPreferences(deezer, it)
                // A missing first name becomes empty. The name is HTML-encoded and then its
                // backslashes are doubled so it stays intact inside the single-quoted script
                // string.
                val firstName = TextUtils.htmlEncode(sharePrefs.getString("firstname", "") ?: "")
                        .replace("\\", "\\\\")
                return String.format(Locale.US, """
                    javascript:(function() {
                    document.getElementsByClassName('DeezerUser')[0].innerHTML += ' %s';
                    })();
                    """, firstName)
            }
            // Without a context, an empty string is handed to loadUrl.
            return ""
        }

        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)
            context?.let {
                // The contentId check restricts the script to the form page; the loaded flag stops
                // it running again on later page finishes for this client.
                if (contentId == FormHtmlSupportType.DeezerVipLounge.htmlIdForm(it) && !loaded) {
                    webview.loadUrl(buildWelcomeScript())
                    loaded = true
                }
            }
        }
    }
}
