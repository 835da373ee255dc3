/*
 * Opens the promoted link through the parent listener, then reports a header_discover click to the
 * metrics manager, labelled with the link.
 */
package com.allevan.android.goevent.goframework.listener

import android.view.View

import com.allevan.android.goevent.goframework.manager.GOMetricsManager

class HeaderClickListener(override val link: String) : LinkPromotionClickListener(link) {

    override fun onClick(v: View?) {
        val context = v?.context
        super.onClick(v)

        GOMetricsManager.from(context).sendEvent("header_discover", "clic", link, null)
    }
}
