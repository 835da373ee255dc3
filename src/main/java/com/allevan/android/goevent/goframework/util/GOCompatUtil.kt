/*
 * Parses HTML strings into Spanned text, choosing the Html.fromHtml overload that the running
 * Android version supports.
 */
package com.allevan.android.goevent.goframework.util

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.text.Spanned

@Suppress("DEPRECATION")
object GOCompatUtil {

    @SuppressLint("NewApi")
    fun textToHtml(html: String?): Spanned? {
        // API 24 and above use the flags overload; legacy mode matches the older single-argument
        // behaviour.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

}
