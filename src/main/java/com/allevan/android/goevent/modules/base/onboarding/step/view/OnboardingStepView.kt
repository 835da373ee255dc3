/*
 * Builds one onboarding page inside a FrameLayout: inflateOnboardingView adds either the dialog
 * layout or the full-page layout, then runs setUpInitialView, which colors and fills the title,
 * body, two action buttons and the info area using colors looked up by name. Subclasses shape the
 * page through the open text and image getters and by overriding setUpInitialView. Those getters
 * are read during setup, so anything they depend on must be ready before super.setUpInitialView
 * runs. The owning OnBoardingStepFragment supplies the dialog flag, container and content binding,
 * and receives the action button clicks, while the info button opens its link itself.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.widget.LinearLayout
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment
import kotlinx.android.synthetic.main.onboarding_page.*

abstract class OnboardingStepView(protected var parentFragment: OnBoardingStepFragment) : FrameLayout(parentFragment.context!!) {

    companion object {
        val TAG = "OnboardingStepView"
    }

    // These view getters are hooks for subclasses, but setUpInitialView reaches the synthetic
    // views by id directly, so overriding a getter does not change how the page is set up.
    open val titleTextView: AppCompatTextView
        get() = onboarding_title

    open val bodyContainerLayout: LinearLayout
        get() = onboarding_body_container

    open val bodyTextView: AppCompatTextView
        get() = onboarding_body_text

    open val positiveButton: AppCompatButton
        get() = onboarding_positive_button

    open val negativeButton: AppCompatButton
        get() = onboarding_negative_button

    open val infoButton: AppCompatButton
        get() = onboarding_info_button

    // These texts are fetched from GOTextManager by numeric id on every read, and a null or blank
    // value hides the related view during setup.
    open val infoButtonText: String?
        get() = GOTextManager.from(context).getString(108001)

    open val infoButtonLink: String?
        get() = GOTextManager.from(context).getString(108002)

    open val infoTextView: AppCompatTextView?
        get() = onboarding_info_textview

    // With these defaults a subclass that overrides none of them gets both action buttons
    // INVISIBLE, since neither has text nor image.
    open val positiveButtonText: String?
        get() = null

    open val positiveButtonImage: String?
        get() = null

    open val negativeButtonText: String?
        get() = null

    open val negativeButtonImage: String?
        get() = null

    open val infoText: String?
        get() = GOTextManager.from(context).getString(108000)


    // Must run before any view property is used, because the synthetic views are found among the
    // children added here. The dialog layout is inflated against the fragment's container only to
    // get its layout params, with attachToRoot false, since addView does the attaching.
    fun inflateOnboardingView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog = parentFragment.isDialog
        if (dialog) {
            addView(inflater.inflate(R.layout.onboarding_dialog_page, parentFragment.mContainer, false))
        } else if (!dialog) {
            addView(inflater.inflate(R.layout.onboarding_page, null))
        }
        setUpInitialView()
    }


    open fun setUpInitialView() {
        // The fragment binds its content first, so the colors and visibility set below are applied
        // after it.
        this.parentFragment.bindFragmentContent()


        val colorMainConfigColor = GOColorManager.from(context).getColor("onboarding_main_color")
        onboarding_title.setTextColor(colorMainConfigColor)
        onboarding_body_text.setTextColor(colorMainConfigColor)

        val secureSharedPreferences = parentFragment.context?.let {
            SecureSharedPreferences("goevent",
                    it)
        }
        // isCompleted is null when the fragment has no context, and the check below treats that
        // like false.
        val isCompleted = secureSharedPreferences?.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false)

        // Once the onboarding is finished, the page uses the onboarding background color
        if (isCompleted == true) {
            setBackgroundColor(GOColorManager.from(context).getColor("onboarding_background"))
        }



        val button = onboarding_positive_button

        val buttonText = positiveButtonText
        val buttonImage = positiveButtonImage

        // A button is hidden only when both text and image are null or blank. INVISIBLE keeps its
        // layout space, and a hidden button gets no click listener. For example, a blank label
        // with a non-blank image still shows the button with only its icon.
        if (buttonText.isNullOrBlank() && buttonImage.isNullOrBlank()) {
            button.visibility = View.INVISIBLE
        } else {
            buttonText?.takeIf { it.isNotBlank() }?.run {
                button.text = buttonText
                button.setTextColor(GOColorManager.from(button.context).getColor("onboarding_alt_color"))
            }

            buttonImage?.takeIf { it.isNotBlank() }?.run {
                // The image name becomes a left compound drawable tinted with
                // onboarding_alt_color.
                button.setCompoundDrawablesWithIntrinsicBounds(AutoColorDrawableAutoPressed(button.context, buttonImage, "onboarding_alt_color"), null, null, null)

            }
            button.setOnClickListener { _ -> parentFragment.onPositiveButtonClicked() }

        }

        // The rounded background is applied whether or not the button was hidden above.
        GCViewUtils.setBackground(onboarding_positive_button, GOColorManager.from(context).getButtonRoundedBackgroundDrawableAutoPressed("onboarding_main_color", R.dimen.onboarding_cta_button_corner_radius))



        val button2 = onboarding_negative_button
        val buttonText2 = negativeButtonText
        val buttonImage2 = negativeButtonImage
        // Follows the same rules as the positive button, but clicks go to onNegativeButtonClicked.
        if (buttonText2.isNullOrBlank() && buttonImage2.isNullOrBlank()) {
            button2.visibility = View.INVISIBLE
        } else {
            buttonText2?.takeIf { it.isNotBlank() }?.run {
                button2.text = buttonText2
                button2.setTextColor(GOColorManager.from(button2.context).getColor("onboarding_alt_color"))
            }

            buttonImage2?.takeIf { it.isNotBlank() }?.run {
                button2.setCompoundDrawablesWithIntrinsicBounds(AutoColorDrawableAutoPressed(button2.context, buttonImage2, "onboarding_alt_color"), null, null, null)

            }
            button2.setOnClickListener { _ -> parentFragment.onNegativeButtonClicked() }


        }

        GCViewUtils.setBackground(onboarding_negative_button, GOColorManager.from(context).getButtonRoundedBackgroundDrawableAutoPressed("onboarding_main_color", R.dimen.onboarding_cta_button_corner_radius))


        val textView = onboarding_info_textview
        textView.setTextColor(GOColorManager.from(textView.context).getColor("onboarding_main_color"))

        val text = infoText
        if (!text.isNullOrBlank()) {
            textView.text = text
        } else {
            textView.visibility = View.INVISIBLE
        }


        val button3 = onboarding_info_button
        button3.setTextColor(GOColorManager.from(button3.context).getColorStateListWithPressedColor("onboarding_main_color"))


        val buttonText3 = infoButtonText

        if (!buttonText3.isNullOrBlank()) {

            val spanStr = SpannableString(buttonText3)
            spanStr.setSpan(UnderlineSpan(), 0, spanStr.length, 0)
            button3.text = spanStr
        } else {
            button3.visibility = View.INVISIBLE
        }


        // The listener is attached even when the label is blank and the button INVISIBLE.
        button3.setOnClickListener { onInfoButtonClicked() }

        val linkText = infoButtonLink
        // Without a link both info views are hidden, even when infoText or infoButtonText is
        // non-blank, so a page with info text but no link shows neither.
        if (linkText.isNullOrBlank()) {

            onboarding_info_textview.visibility = View.INVISIBLE

            onboarding_info_textview.setTextColor(GOColorManager.from(context).getColor("onboarding_main_color"))
            onboarding_info_button.visibility = View.INVISIBLE

            onboarding_info_button.setTextColor(GOColorManager.from(context).getColorStateListWithPressedColor("onboarding_main_color"))
        }

        // In dialog mode the window spans the full width and wraps its height, and the page always
        // gets the onboarding background, whether or not onboarding is completed.
        if (parentFragment.isDialog) {
            val dialog = parentFragment.dialog
            val window = dialog.window!!
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT


            setBackgroundColor(GOColorManager.from(context).getColor("onboarding_background"))
            parentFragment.dialog.window!!.setAttributes(lp)
            parentFragment.dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        }
    }


    open fun onInfoButtonClicked() {

        if (!infoButtonLink.isNullOrBlank()) {

            if (infoButtonLink?.startsWith("internal://") == true && GOInternalUrlHelper.isAvailable(context, infoButtonLink)) {
                parentFragment.activity?.startActivity(GOInternalUrlHelper.getIntent(context, infoButtonLink))

            } else {
                parentFragment.activity?.startActivity(GOIntentHelper.getUrlIntent(context, infoButtonLink))
            }
        }

    }


}
