// Stand-in for the view properties that the Kotlin Android Extensions plugin generates for layout
// onboarding_page (import kotlinx.android.synthetic.main.onboarding_page.*): each finds its view
// by id below the receiver, as OnboardingStepView uses them.
package kotlinx.android.synthetic.main.onboarding_page

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.LinearLayout
import com.allevan.android.goevent.R

val View.onboarding_title: AppCompatTextView
    get() = requireView(R.id.onboarding_title, "onboarding_title")

val View.onboarding_body_container: LinearLayout
    get() = requireView(R.id.onboarding_body_container, "onboarding_body_container")

val View.onboarding_body_text: AppCompatTextView
    get() = requireView(R.id.onboarding_body_text, "onboarding_body_text")

val View.onboarding_positive_button: AppCompatButton
    get() = requireView(R.id.onboarding_positive_button, "onboarding_positive_button")

val View.onboarding_negative_button: AppCompatButton
    get() = requireView(R.id.onboarding_negative_button, "onboarding_negative_button")

val View.onboarding_info_button: AppCompatButton
    get() = requireView(R.id.onboarding_info_button, "onboarding_info_button")

val View.onboarding_info_textview: AppCompatTextView
    get() = requireView(R.id.onboarding_info_textview, "onboarding_info_textview")

private fun <T : View> View.requireView(id: Int, name: String): T =
        findViewById<T>(id) ?: throw IllegalStateException("no view with id $name below $this")
