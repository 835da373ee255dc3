/*
 * Builds a custom bar inside an activity's toolbar and installs that toolbar as the support action
 * bar with a design background. A RelativeLayout holds an optional left button, a centered
 * LinearLayout container and an optional right button. The center container stays invisible until
 * centerView or resetCenterView gives it content. The custom button properties add extra buttons
 * whose RelativeLayout rules point at the fixed buttons' ids. overrideLeftButtonForClick swaps the
 * left button for another view, then puts the previous one back after that view's first click.
 */
package com.allevan.android.goevent.root.mobile.menubar

import android.graphics.drawable.BitmapDrawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.widget.AspectRatioDrawable

import java.util.Locale

class MenuBar {

    private val activity: AppCompatActivity
    private val toolbar: Toolbar
    private val centerViewLayout: LinearLayout
    /**
     * Extra pixels added to the center container's side margins.
     */
    private val margin: Int = 10
    /**
     * Direct child of the toolbar that holds the left button, the center container and the right
     * button.
     */
    private val rightLayout: RelativeLayout
    private var leftButtonView: View? = null
    private var rightButtonView: View? = null

    /**
     * Left button displaced by the latest override, put back when the temporary button is clicked;
     * it is also the target of leftButtonCallOnClick.
     */
    private var previousLeftButtonHolder: View? = null

    constructor(activity: AppCompatActivity, leftButton: ImageView?, rightButton: ImageView?) {
        this.activity = activity
        // The activity's layout must contain a Toolbar with id toolbar, or this cast throws.
        val toolbar = activity.findViewById<View>(R.id.toolbar) as Toolbar
        this.toolbar = toolbar

        val layout = LinearLayout(activity)
        layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.id = R.id.menubar_center_view
        layout.orientation = LinearLayout.HORIZONTAL
        this.centerViewLayout = layout

        val layout2 = RelativeLayout(activity)
        layout2.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.rightLayout = layout2

        activity.setSupportActionBar(toolbar)
        leftButton?.let {
            this.leftButtonView = leftButton
            rightLayout.addView(leftButtonView?.apply {
                // The custom left button's RIGHT_OF rule and the override both rely on this id.
                setId(R.id.leftmenu_button)
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                }
            })
        }

        val centerViewLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val leftButton = leftButtonView
        // Applies only when a left button was passed. Example: a 40 px bitmap gives 40*2+10 = 90
        // px on each side.
        if (leftButton is ImageView) {
            // Keep the center view clear of the left button on both sides
            centerViewLayoutParams.setMargins((leftButton.drawable as BitmapDrawable).bitmap.width * 2 + margin, 0, (leftButton.drawable as BitmapDrawable).bitmap.width * 2 + margin, 0)
        }
        centerViewLayout.layoutParams = centerViewLayoutParams
        // Stays hidden until the centerView setter assigns content.
        centerViewLayout.visibility = View.INVISIBLE
        centerViewLayout.gravity = Gravity.CENTER
        // Added after the left button, so the child order is left, center, right.
        rightLayout.addView(centerViewLayout)

        rightButton?.let {
            rightButtonView = rightButton
            rightButtonView?.let {
                it.id = R.id.rightmenu_button
                it.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                }
            }
            rightLayout.addView(rightButtonView)
        }
        toolbar.addView(rightLayout)

        activity.supportActionBar?.apply {
            setBackgroundDrawable(AspectRatioDrawable(GOImageManager.from(activity).getDesignBitmap("menubar_background"), activity.resources.getDimensionPixelSize(R.dimen.ios_status_bar_size)))
        }
    }

    /**
     * Looks the id up across the whole toolbar, then returns its position among rightLayout's
     * direct children, or -1 if the view is absent or not such a child.
     */
    private fun findChildIndex(childResId: Int): Int {
        return rightLayout.indexOfChild(toolbar.findViewById(childResId))
    }

    var centerView: View?
        get() {
            // Null while the center is empty.
            return centerViewLayout.getChildAt(0)
        }
        set(view) {
            // Replaces earlier content, so through this setter the container holds a single view.
            centerViewLayout.removeAllViews()
            centerViewLayout.addView(view)
            centerViewLayout.visibility = View.VISIBLE
        }

    fun resetCenterView() {
        val titleImageView = ImageView(activity)
        titleImageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // The image name comes from the language code; for a code of en it is
        // menubar_centeredheader_en. Locale.US keeps the formatting independent of the device
        // locale.
        val scaledDrawable = GOImageManager.from(activity).getImageDrawable(String.format(Locale.US, "menubar_centeredheader_%s", GOLocaleManager.from(activity).getLanguageStringCode()))
        val bitmapDrawable = scaledDrawable
        titleImageView.setImageDrawable(bitmapDrawable)
        titleImageView.scaleType = ImageView.ScaleType.FIT_END
        centerView = titleImageView
    }

    var customLeftButton: View? = null
        set(value) {
            // Assigning the same instance again changes nothing.
            if (value !== customLeftButton) {
                value?.let {
                    value.id = R.id.menubar_left_button
                    val lParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // Sits beside the fixed left button when there is one, otherwise at the left
                    // edge.
                    if (leftButtonView == null) lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    else if (leftButtonView != null) lParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftmenu_button)

                    value.layoutParams = lParams
                }
                // The old custom button is removed at its index, and the new one is inserted at
                // that same index to keep its slot. With no old button the index stays -1 and
                // addView appends.
                var index = rightLayout.indexOfChild(customLeftButton)
                if (index != -1) {
                    index = findChildIndex(R.id.menubar_left_button)
                    rightLayout.removeViewAt(index)
                }
                // A view that is already a child is not added a second time.
                if (value != null && rightLayout.indexOfChild(value) == -1) {
                    rightLayout.addView(value, index)
                }
                // Stored last, so the next call compares against this view and looks up its index.
                field = value
            }
        }

    var customRightButton: ImageView? = null
        set(value) {
            if (value !== customRightButton) {
                value?.let {
                    value.id = R.id.menubar_right_button
                    val lParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // Mirrors customLeftButton: sits left of the fixed right button, or at the
                    // right edge if there is none.
                    if (rightButtonView != null) lParams.addRule(RelativeLayout.LEFT_OF, R.id.rightmenu_button)
                    else if (rightButtonView == null) lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    value.layoutParams = lParams
                }
                var index = rightLayout.indexOfChild(customRightButton)
                if (index != -1) {
                    index = findChildIndex(R.id.menubar_right_button)
                    rightLayout.removeViewAt(index)
                }
                if (value != null && rightLayout.indexOfChild(value) == -1) {
                    rightLayout.addView(value, index)
                }
                field = value
            }
        }

    /**
     * Does nothing until some override has saved a button.
     */
    fun leftButtonCallOnClick() {
        previousLeftButtonHolder?.callOnClick()
    }

    fun overrideLeftButtonForClick(tempLeftButton: View, onClicked: () -> Unit) {
        previousLeftButtonHolder = leftButtonView
        tempLeftButton.apply {
            // Reusing this id keeps a custom left button with a RIGHT_OF rule placed beside the
            // temporary view.
            id = R.id.leftmenu_button
            val newButtonParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            newButtonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            layoutParams = newButtonParam
        }
        rightLayout.removeView(leftButtonView)
        rightLayout.addView(tempLeftButton)
        leftButtonView = tempLeftButton
        // Runs once per override: onClicked fires first, then the saved button comes back with its
        // own left-aligned params. previousLeftButtonHolder is not cleared, so
        // leftButtonCallOnClick still targets it.
        tempLeftButton.setOnClickListener {
            onClicked()
            leftButtonView = previousLeftButtonHolder
            rightLayout.removeView(tempLeftButton)
            previousLeftButtonHolder?.let { rightLayout.addView(it) }
        }
    }

    /**
     * The default action clicks the replaced button. Its listener runs while the temporary view is
     * still shown, and the swap back happens afterwards.
     */
    fun overrideLeftButtonForClick(tempLeftButton: View) {
        overrideLeftButtonForClick(tempLeftButton = tempLeftButton) { leftButtonCallOnClick() }
    }

}
