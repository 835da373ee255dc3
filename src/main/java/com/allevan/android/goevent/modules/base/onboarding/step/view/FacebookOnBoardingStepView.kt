/*
 * Onboarding step that shows a list of feature lines, each drawn with a chevron in its leading
 * margin. The base setup runs first, then the body container is cleared and one inflated text view
 * per entry of featureTexts is added in list order. The texts must be in featureTexts before setup
 * runs, as the loop reads the list only then. An empty list leaves the body empty.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment

/**
 * View dedicated for showing the FaceBook connection during the OnBoarding.
 */
internal class FacebookOnBoardingStepView(parentFragment: OnBoardingStepFragment) : OnboardingStepView(parentFragment) {

    private val colorManager = GOColorManager.from(context)
    private val textManager = GOTextManager.from(context)

    /**
     * Read only during setUpInitialView; entries added later are not shown until setup runs again.
     */
    val featureTexts = ArrayList<String>()

    /**
     * No image for the positive button in this step.
     */
    override// Nothing to do here
    val positiveButtonImage: String?
        get() = null

    override val positiveButtonText: String?
        get() = textManager?.getString(108003)

    override val negativeButtonText: String?
        get() = textManager?.getString(108004)

    override fun setUpInitialView() {
        super.setUpInitialView()

        // Clearing first stops a repeated setup from stacking a second copy of the feature lines.
        bodyContainerLayout.removeAllViews()
        // Dp converted to pixels, e.g. density 2.0 gives 40 px of margin and 20 px of bottom gap
        // per line.
        val leadingSpacing = (20 * resources.displayMetrics.density).toInt()
        val verticalSpace = (10 * resources.displayMetrics.density).toInt()

        for (text in featureTexts) {
            val view = View.inflate(context, R.layout.gctextview, null) as AppCompatTextView
            val marginLayoutRes = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            marginLayoutRes.setMargins(0, 0, 0, verticalSpace)
            view.layoutParams = marginLayoutRes
            view.gravity = Gravity.START

            // A blank entry still adds a view with colour and size, but its text is not set and it
            // gets no chevron.
            if (!text.isBlank()) {
                val spannableString = SpannableString(text)
                // The span covers only the first character, but a LeadingMarginSpan indents the
                // whole paragraph it touches.
                spannableString.setSpan(GOChevronMarginSpan(leadingSpacing), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                view.text = spannableString
            }

            // Falls back to colour int 0 when the colour manager is null.
            val color = colorManager?.getColor("onboarding_main_color") ?: 0
            view.setTextColor(color)
            // getDimension returns pixels while the textSize setter takes scaled units, so
            // dividing by density avoids scaling twice; e.g. 24 px at density 2.0 becomes 12.
            view.textSize = view.resources.getDimension(R.dimen.text_small) / view.resources.displayMetrics.density
            bodyContainerLayout.addView(view)
        }
    }

    /**
     * This is the span handler for adding a big good sized margin to your texts.
     */
    private inner class GOChevronMarginSpan(private val margin: Int) : LeadingMarginSpan {

        /**
         * The same width for the first and following lines, so wrapped lines line up under the
         * first.
         */
        override fun getLeadingMargin(first: Boolean): Int = margin

        override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
                                       text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout) {

            val spanned = text as Spanned
            val spanStart = spanned.getSpanStart(this)

            // Only the line where the span begins gets the chevron; wrapped lines keep the margin
            // without it.
            if (spanStart == start) {
                val changedSpanStyle = p.style
                // Fill style is forced for the glyph, and the caller's style is restored so later
                // text on the paint is not affected.
                p.style = Paint.Style.FILL
                // Drawn at x 0 with its baseline lifted by the descent, so the glyph sits at the
                // left edge of the line's bottom.
                c.drawText("〉", 0f, bottom - p.descent(), p)
                p.style = changedSpanStyle
            }
        }
    }

    companion object {

        val TAG = FacebookOnboardingStepFragment::class.java.simpleName
    }
}
