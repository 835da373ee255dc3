/*
 * Opens its link with the URL helper using the clicked view's context; a null view or context does
 * nothing.
 */
package com.allevan.android.goevent.goframework.listener

import android.view.View

import com.allevan.android.goevent.goframework.util.GOUrlHelper

open class LinkPromotionClickListener(open val link: String) : View.OnClickListener{

    override fun onClick(v: View?) {
        v?.context?.let {
            GOUrlHelper().openUrl(it, link)
        }
    }
}
