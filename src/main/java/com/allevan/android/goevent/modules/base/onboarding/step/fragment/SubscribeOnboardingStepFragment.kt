/*
 * Shows an onboarding step that collects an email address and up to two opt-in checkboxes, then
 * logs the choice and stores it. onCreateView builds the step view. onViewCreated fills the title
 * and body and adds the checkboxes and the email field to the body container. Each checkbox click
 * enables the positive button only while at least one box is checked. onPositiveButtonClicked
 * validates the email, sends an "email_consent" event and writes true under GOUtils.getConsent()
 * in the "goevent" secure preferences, the same key hasPermission reads back.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatCheckBox
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.onboarding.step.view.SubscribeOnBoardingStepView

class SubscribeOnboardingStepFragment : OnBoardingStepFragment() {

    /**
     * Parses text 109010 with toBoolean, so only a case-insensitive "true" counts. In that case
     * the result is the stored boolean under GOUtils.getConsent(), false until
     * onPositiveButtonClicked writes it; otherwise the result is always true.
     */
    override fun hasPermission(context: Context): Boolean? {
        val partnerMarketingConsent = GOTextManager.from(context).getString(109010).toBoolean()

        return if (partnerMarketingConsent) {
            val securedSharedPreferences =
                SecureSharedPreferences("goevent", context)
           return securedSharedPreferences.getBoolean(GOUtils.getConsent(),false)
        } else {
            return true
        }
    }


    /**
     * Both checkbox rows are inflated even when their label text is null; they then stay detached
     * and unchecked, so they add nothing to the button state or to the accepted list.
     */
    private var newsletterCheckBox: ViewGroup? = null
    private var newsletterPartnerCheckBox: ViewGroup? = null
    private var emailEditText: TextInputEditText? = null
    private var emailInputLayout: TextInputLayout? = null
    private var subscribeStepView: SubscribeOnBoardingStepView? = null

    private val emailRegex =
        "[a-zA-Z0-9+._%\\-]+@[a-zA-Z0-9.\\-]+\\.[a-zA-Z]{2,}$".toRegex()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        subscribeStepView = SubscribeOnBoardingStepView(this)
        subscribeStepView?.inflateOnboardingView()

        return subscribeStepView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the body container the method returns before setting any text, leaving the
        // title, checkboxes and email field unset.
        val bodyContainer = view.findViewById<LinearLayout>(R.id.onboarding_body_container) ?: return

        val textManager = GOTextManager.from(context)
        val colorManager = GOColorManager.from(context)

        val layoutInflater = LayoutInflater.from(context)

        subscribeStepView?.titleTextView?.text = textManager.getString(109001)
        subscribeStepView?.bodyTextView?.text = textManager.getString(109002)
        // An empty or whitespace-only body string hides the body view.
        if (subscribeStepView?.bodyTextView?.text.isNullOrBlank()) {
            subscribeStepView?.bodyTextView?.visibility = View.GONE
        }
        // Starts disabled; only the listener from createCheckBoxClickListener turns it back on.
        subscribeStepView?.positiveButton?.isEnabled = false

        run {
            val text = textManager.getString(109005)

            newsletterCheckBox = (layoutInflater.inflate(R.layout.checkbox_left_text, null) as ViewGroup).apply {
                findViewById<CheckBox>(R.id.checkbox)?.setOnClickListener(createCheckBoxClickListener())
                if (text != null) {
                    findViewById<TextView>(R.id.check_text)?.let { view ->
                        view.text = text
                        view.maxLines = Integer.MAX_VALUE
                        // The one-argument setTextAppearance exists only from API 23, so older
                        // devices use the Context overload.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            view.setTextAppearance(view.context, R.style.FontTextSmallAlt)
                        } else {
                            view.setTextAppearance(R.style.FontTextSmallAlt)
                        }
                        view.setTextColor(colorManager.getColor("onboarding_main_color"))
                    }
                }
            }

            // A null label means the option is not offered, so the row is not added.
            if (text != null) {
                bodyContainer.addView(newsletterCheckBox)
            }
        }
        run {
            val text = textManager.getString(109004)
            // Uses the same row layout as the first option; the listener reads both rows, so
            // either one can enable the button.
            newsletterPartnerCheckBox = (layoutInflater.inflate(R.layout.checkbox_left_text, null) as ViewGroup).apply {
                findViewById<AppCompatCheckBox>(R.id.checkbox)?.setOnClickListener(createCheckBoxClickListener())
                if (text != null) {
                    findViewById<TextView>(R.id.check_text)?.let { view ->
                        view.text = text
                        view.maxLines = Integer.MAX_VALUE
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            view.setTextAppearance(view.context, R.style.FontTextSmallAlt)
                        } else {
                            view.setTextAppearance(R.style.FontTextSmallAlt)
                        }
                        view.setTextColor(colorManager.getColor("onboarding_main_color"))
                    }
                }
            }

            if (text != null) {
                bodyContainer.addView(newsletterPartnerCheckBox)
            }
        }
        run {
            emailInputLayout =
                (layoutInflater.inflate(R.layout.input_layout, null) as TextInputLayout).apply {
                    hint = " "
                }

            // The edit text goes into emailInputLayout before that layout joins bodyContainer.
            emailEditText = (layoutInflater.inflate(R.layout.input_edit_text, null) as TextInputEditText).apply {
                hint = textManager.getString(109008)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                setTextColor(colorManager.getColorStateList("onboarding_main_color"))
                setHintTextColor(colorManager.getColorStateList("onboarding_main_color"))
                maxLines = 1
                gravity = Gravity.START

                // View.FOCUSABLE and the int focusable setter exist only from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusable = View.FOCUSABLE
                }
                isFocusableInTouchMode = true
                emailInputLayout?.addView(this)
            }
            bodyContainer.addView(emailInputLayout)
            // With FOCUS_BEFORE_DESCENDANTS the container itself is offered focus before its
            // children.
            bodyContainer.isFocusableInTouchMode=true
            bodyContainer.descendantFocusability=( ViewGroup.FOCUS_BEFORE_DESCENDANTS)
        }


    }


    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()

        val email = emailEditText?.text

        // A null or non-matching email shows error 109009 on the input layout and stops here, so
        // no event is sent and no consent is stored.
        if (email == null || !email.matches(emailRegex)) {
            emailInputLayout?.error = GOTextManager.from(context).getString(109009)
            return
        }

        val params = Bundle()
        val accepted: MutableList<String> = ArrayList()
        if (newsletterCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked == true) {
            accepted.add("festival")
        }
        if (newsletterPartnerCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked == true) {
            accepted.add("partner")
        }
        params.putString("event_consent_email", emailEditText?.text.toString())
        // joinToString separates with ", ", so both boxes checked gives "festival, partner" and
        // none checked gives an empty string.
        params.putString("event_consent_type", accepted.joinToString())
        GOMetricsManager.from(context).sendUserEvent("email_consent", params)

        // Stored only after the event is sent; hasPermission reads this same key.
        context?.let { context -> SecureSharedPreferences("goevent", context).edit().putBoolean(GOUtils.getConsent(),true)?.apply()}
        proceedToNextStep()
    }

    private fun createCheckBoxClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // The state is recomputed from both checkboxes on every click rather than toggled, so
            // it always matches them: one box checked enables the button, both cleared disables
            // it.
            val button = subscribeStepView?.positiveButton ?: return@OnClickListener
            button.isEnabled = (newsletterCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked ?: false) ||
                (newsletterPartnerCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked ?: false)
        }
    }

    override fun getMetricsViewName(): String {
        return "/subscribe"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
