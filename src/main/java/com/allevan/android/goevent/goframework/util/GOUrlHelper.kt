package com.allevan.android.goevent.goframework.util

import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.web.WebContentFragment

class GOUrlHelper {

    /**
     * Matched anywhere in the URL with contains, not only as a prefix.
     */
    private val externalScheme = "external://"

    /**
     * Unlike the other overloads, the in-app case pushes WebContentFragment through the
     * GOFragment's own startFragment rather than a modal activity, and the internal intent is
     * started from the context.
     */
    fun openUrl(context: Context, fragment: GOFragment, url: String) {
        if (url.contains(externalScheme)) {
            fragment.startActivity(createViewIntent(sanitizeLink(url)))
        } else if (url.contains("internal://") && GOInternalUrlHelper.isAvailable(context, url)) {
            context.startActivity(GOInternalUrlHelper.getIntent(context, url))
        } else if (isOpenInsideApp(context)) {
            // display the url directly into the webView
            fragment.startFragment(fragment, WebContentFragment::class.java, createWebArgs(url))
        } else {
            fragment.startActivity(createViewIntent(url))
        }
    }

    /**
     * Builds one intent in every branch and starts it from the platform Fragment. The in-app case
     * wraps WebContentFragment in a modal activity built from fragment.activity.
     */
    fun openUrl(context: Context, fragment: Fragment, url: String) {
        val intent: Intent

        if (url.contains(externalScheme)) {
            intent = createViewIntent(sanitizeLink(url))
        } else if (url.contains("internal://") && GOInternalUrlHelper.isAvailable(context, url)) {
            intent = GOInternalUrlHelper.getIntent(context, url)
        } else {
            // verify if the app must display the url directly into the webView
            if (isOpenInsideApp(context)) {
                val args = createWebArgs(url)
                intent = FeatureHelper.createModalFragmentActivity(fragment.activity, WebContentFragment::class.java, args)
            } else {
                intent = createViewIntent(url)
            }
        }

        fragment.startActivity(intent)
    }

    /**
     * The flag is read from GOConfigManager on every call and is not cached here.
     */
    private fun  isOpenInsideApp(context: Context): Boolean =
            isConfigEnabled(context, Config.OpenInsideApp)

    private fun isConfigEnabled(context: Context, config: Config): Boolean =
            readConfigBoolean(context, config)

    private fun readConfigBoolean(context: Context, config: Config): Boolean =
            GOConfigManager.from(context).getBoolean(config.key)

    fun openUrl(context: Context, url: String) {
        var intent: Intent

        if (url.contains(externalScheme)) {
            intent = createViewIntent(sanitizeLink(url))
        } else if (url.contains("internal://")) {
            // preference on internal over same page
            if (GOInternalUrlHelper.isAvailable(context, url)) {
                intent = GOInternalUrlHelper.getIntent(context, url)
            } else {
                intent = if (isOpenInsideApp(context))
                    FeatureHelper.createModalFragmentActivity(context, WebContentFragment::class.java, createWebArgs(url))
                else
                    createViewIntent(url)
            }
        } else {
            // verify if the app must display the url directly into the webView
            intent = if (isOpenInsideApp(context))
                FeatureHelper.createModalFragmentActivity(context, WebContentFragment::class.java, createWebArgs(url))
            else
                createViewIntent(url)
        }

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            GCToastUtils.showShortToast(context,
                    GOTextManager.from(context).getString(112),
                    "ERROR_DEFAULT")
        }

    }
    /**
     * Returns the intent without starting it, and ignores both markers. Only the
     * OpenTicketInsideApp flag decides the result.
     */
    fun openTicketUrl(context: Context, url: String): Intent  {
        // verify if the ticket must be displayed directly into the webView
        if (isConfigEnabled(context, Config.OpenTicketInsideApp)) {
            return FeatureHelper.createModalFragmentActivity(context, WebContentFragment::class.java, createWebArgs(url))
        } else {
            return createViewIntent(url)
        }
    }

    /**
     * Returns a copy of the HTML in which each URLSpan becomes a LinkSpan over the same range with
     * the same flags. With a null context, clicks do nothing.
     */
    fun transformedHtmlLinksToControllable(context: Context?, html: Spanned): Spannable {
        return RichTextUtils.replace(html, URLSpan::class.java, UrlSpanConverter(context))
    }

    /**
     * Removes every occurrence of the marker, not only a leading one, then passes the rest to
     * GOLinkRecognizer with LinkType.UNKNOWN.
     */
    private fun sanitizeLink(url: String): String {
        return GOLinkRecognizer.sanitizeLink(GOLinkRecognizer.LinkType.UNKNOWN, url.replace(externalScheme, ""))
    }

    private fun createViewIntent(url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)

        return intent
    }

    /**
     * Every in-app path hands WebContentFragment exactly these two arguments: the URL and a
     * first-load flag set to true.
     */
    private fun createWebArgs(url: String): Bundle {
        val args = Bundle()
        args.putString("com.allevan.android.goevent.extra.URL", url)
        args.putBoolean("com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW", true)
        return args
    }

    fun openUrl(context: Context, fragment: android.support.v4.app.Fragment, url: String) {
        val intent: Intent

        if (url.contains(externalScheme)) {
            intent = createViewIntent(sanitizeLink(url))
        } else if (url.contains("internal://") && GOInternalUrlHelper.isAvailable(context, url)) {
            intent = GOInternalUrlHelper.getIntent(context, url)
        } else if (isOpenInsideApp(context)) {
            intent = FeatureHelper.createModalFragmentActivity(fragment.activity, WebContentFragment::class.java, createWebArgs(url))
        } else {
            intent = createViewIntent(url)
        }

        fragment.startActivity(intent)
    }

    /**
     * Each key names a boolean read through GOConfigManager.getBoolean.
     */
    enum class Config(val key: String) {
        OpenInsideApp("webview_links_samepage_android"),
        OpenTicketInsideApp("ticketing_samepage_android"),
    }

    private object RichTextUtils {
        fun <A : CharacterStyle, B : CharacterStyle> replace(original: Spanned, sourceType: Class<A>, converter: SpanConverter<A, B>): Spannable {
            val result = SpannableString(original)
            val spans = result.getSpans(0, result.length, sourceType)

            // getSpans returned a fixed array, so removing and adding spans inside the loop does
            // not change what is iterated.
            spans.forEach { span ->
                val start = result.getSpanStart(span)
                val end = result.getSpanEnd(span)
                val flags = result.getSpanFlags(span)

                // Start, end and flags are read first because a span no longer reports its range
                // once removed.
                result.removeSpan(span)
                result.setSpan(converter.convert(span), start, end, flags)
            }

            return result
        }

        interface SpanConverter<A : CharacterStyle, B : CharacterStyle> {
            fun convert(span: A): B
        }
    }

    private inner class UrlSpanConverter(private val context: Context?) : RichTextUtils.SpanConverter<URLSpan, UrlSpanConverter.LinkSpan> {
        inner class LinkSpan(private val context: Context?, private val url: String) : ClickableSpan() {
            override fun onClick(widget: View) {
                // Goes through the context-only openUrl, so an unhandled URL shows the toast
                // instead of throwing.
                context?.let { GOUrlHelper().openUrl(it, url) }
            }
        }

        override fun convert(span: URLSpan): LinkSpan {
            val url = span.url
            return LinkSpan(context, url)
        }

    }

}
