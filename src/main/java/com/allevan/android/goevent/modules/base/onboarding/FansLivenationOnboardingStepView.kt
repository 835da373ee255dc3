/*
 * Onboarding step that replaces its body with up to four paragraphs. It shows a centred intro, up
 * to two left-aligned paragraphs each marked by a glyph drawn in its leading margin, and a centred
 * closing paragraph. All texts come from the text manager by numeric key. Their colour comes from
 * the 'onboarding_main_color' entry and falls back to 0 when the colour manager is absent. The
 * inner span reserves a fixed indent on every line but draws its glyph only beside a paragraph's
 * first line. The step's button labels also come from the text manager, and the positive button
 * has no image.
 */
package com.allevan.android.goevent.modules.base.onboarding

import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.widget.LinearLayout

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView

class FansLivenationOnboardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {
    private var colorManager: GOColorManager? = GOColorManager.from(parentFragment.context)
    private var textManager: GOTextManager? = GOTextManager.from(parentFragment.context)

    override val positiveButtonText: String? get() = textManager?.getString(501713)

    override val negativeButtonText: String? get() = textManager?.getString(501714)

    override val positiveButtonImage: String? get() = null

    override fun setUpInitialView() {
        super.setUpInitialView()

        titleTextView.text = textManager?.getString(501708)
        bodyContainerLayout.removeAllViews()

        // Converts 20 dp and 10 dp to whole pixels; at density 2.0 the indent is 40 px and the
        // paragraph gap is 20 px.
        val chevronLeadingMargin = (20 * resources.displayMetrics.density).toInt()
        val marginBetweenParagraph = (10 * resources.displayMetrics.density).toInt()

        // Add first paragraph
        val firstParagraphTav = AppCompatTextView(context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, marginBetweenParagraph)
        firstParagraphTav.layoutParams = layoutParams

        firstParagraphTav.gravity = Gravity.CENTER_HORIZONTAL
        // The trailing newline leaves a blank line under the intro.
        firstParagraphTav.text = textManager?.getString(501709).plus("\n")
        firstParagraphTav.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
        // getDimension returns pixels, and dividing by density scales that back down, so 24 px at
        // density 2.0 sets a size of 12.
        firstParagraphTav.textSize = (firstParagraphTav.resources.getDimension(R.dimen.text_small) / firstParagraphTav.resources.displayMetrics.density)
        bodyContainerLayout.addView(firstParagraphTav)

        // Add paragraph with chevrons
        val paragraphs = ArrayList<String?>()
        paragraphs.add(textManager?.getString(501710))
        paragraphs.add(textManager?.getString(501711))
        for (paragraph in paragraphs) {
            // Null or blank texts are skipped, so anywhere from zero to two marked paragraphs
            // appear.
            if (!paragraph.isNullOrBlank()) {
                val paragraphTv = AppCompatTextView(context)
                layoutParams.setMargins(0, 0, 0, marginBetweenParagraph)
                paragraphTv.layoutParams = layoutParams

                paragraphTv.gravity = Gravity.START
                paragraphTv.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
                paragraphTv.textSize = (paragraphTv.resources.getDimension(R.dimen.text_small) / paragraphTv.resources.displayMetrics.density)

                val spannableString = SpannableString(paragraph)
                // Only the first character is spanned, and drawLeadingMargin compares that span
                // start with each line's start to decide where the glyph goes.
                spannableString.setSpan(ChevronLeadingMarginSpan(chevronLeadingMargin), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                paragraphTv.text = spannableString
                bodyContainerLayout.addView(paragraphTv)
            }
        }

        // Add Last Paragraph
        val lastParagraphTv = AppCompatTextView(context)
        lastParagraphTv.layoutParams = layoutParams

        lastParagraphTv.gravity = Gravity.CENTER_HORIZONTAL
        // The leading newline leaves a blank line above the closing paragraph.
        lastParagraphTv.text = "\n".plus(textManager?.getString(501712))
        lastParagraphTv.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
        lastParagraphTv.textSize = (lastParagraphTv.resources.getDimension(R.dimen.text_small) / lastParagraphTv.resources.displayMetrics.density)
        bodyContainerLayout.addView(lastParagraphTv)
    }

    /**
     * Reserves the same margin on first and wrapped lines alike, so continuation lines stay
     * aligned under the paragraph's text.
     */
    private inner class ChevronLeadingMarginSpan constructor(private val margin: Int) : LeadingMarginSpan {

        override fun getLeadingMargin(first: Boolean): Int {
            return this.margin
        }

        override fun drawLeadingMargin(
            canvas: Canvas, paint: Paint, x: Int, dir: Int,
            top: Int, baseline: Int, bot: Int, text: CharSequence,
            start: Int, end: Int, first: Boolean, layout: Layout
        ) {
            val spanned = text as Spanned
            val spanStart = spanned.getSpanStart(this)
            // Wrapped continuation lines start after the span start, so they get only blank
            // indentation.
            if (spanStart == start) {
                // The paint is also used for the line's text, so its style is saved here and
                // restored after drawing the glyph.
                val originalStyle = paint.style
                paint.style = (Paint.Style.FILL)
                // The baseline is set at the line bottom minus the paint's descent, keeping the
                // glyph's lowest parts inside the line.
                canvas.drawText("\u3009",
                        0.toFloat(),
                        bot - paint.descent(),
                        paint)
                paint.style = originalStyle
            }
        }
    }

    companion object
}
