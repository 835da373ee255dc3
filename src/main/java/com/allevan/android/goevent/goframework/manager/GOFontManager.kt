package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.support.annotation.FontRes
import android.support.v4.content.res.ResourcesCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ScaleXSpan
import android.util.SparseArray
import android.util.TypedValue
import android.widget.Button

import com.allevan.android.goevent.R

object GOFontManager {

    private val typefaceCache : SparseArray<Typeface> = SparseArray()

    fun getResourceFont(context : Context, @FontRes fontId : Int) : Typeface? {
        // Fonts are cached by resource id so each one is loaded only once.
        var font = typefaceCache.get(fontId, null)
        if (font == null) {
            try {
                font = ResourcesCompat.getFont(context, fontId)
                typefaceCache.append(fontId, font)
            } catch (e: Resources.NotFoundException) {
                // A missing font resource yields null and is not cached, so the next call retries
                // the lookup.
                return null
            }
        }
        return font
    }

    private var regularFontFile: String? = null
    private var boldFontFile: String? = null
    private var italicFontFile: String? = null

    /**
     * Set a "kerning" effect by applying a `ScaleXSpan` between each characters
     * @param text the text to be displayed in the Button
     * @param button the Button itself
     */
    fun setKerningText(text: CharSequence, button: Button?) {
        val value = TypedValue()
        val resources = button?.context?.resources
        // With no button or resources, value stays empty and getFloat is read from it unchanged.
        resources?.getValue(R.dimen.spotify_kerning, value, true)

        button?.text = applyKerning(text, value.getFloat())
    }

    /**
     * Apply the kerning on a CharSequence. If it is null or has less than 2 characters,
     * it won't work.
     */
    private fun applyKerning(text: CharSequence?, scaleX: Float): Spannable? {
        if (text == null) {
            return null
        } else if (text.length < 2) {
            // Fewer than two characters leaves no gap to space, so the text is only wrapped as a
            // Spannable.
            return text as? SpannableString ?: SpannableString(text)
        }

        // A SpannableStringBuilder passed in is edited in place, not copied.
        val buffer = if (text is SpannableStringBuilder) text else SpannableStringBuilder(text)

        // Iterating backwards keeps the earlier indexes valid after each insert; "abc" becomes "a
        // b c" with a scaled space after each original character but the last.
        for (i in text.length - 1 downTo 1) {
            buffer.insert(i, "\u00A0") // nbsp
            buffer.setSpan(ScaleXSpan(scaleX), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return buffer
    }


    /**
     * Generate CSS to append to CSS of simili HTML rendering for app-specific fonts
     * CAUTION: fonts must be in /assets/fonts/ for it to work
     */
    val fontFaceCSS: String
        get() = if (boldFontFile != null && italicFontFile != null && regularFontFile != null)
            "  @font-face {  font-family: AppFontBold;  src: url('file:///android_asset/fonts/" + boldFontFile + "');  }" +
                    "  @font-face {  font-family: AppFontItalic;  src: url('file:///android_asset/fonts/" + italicFontFile + "');  }" +
                    "  @font-face {  font-family: AppFontRegular;  src: url('file:///android_asset/fonts/" + regularFontFile + "');  }"
        else ""
}
