/*
 * Opens the promoted link through the parent listener, then records a feature_ad click event
 * labelled with the link in metrics.
 */
package com.allevan.android.goevent.goframework.listener

import android.view.View

import com.allevan.android.goevent.goframework.manager.GOMetricsManager

class AdClickListener(override val link: String) : LinkPromotionClickListener(link) {

    override fun onClick(v: View?) {
        // The context is read before the parent opens the link and is passed to the metrics
        // manager afterwards.
        val context = v?.context
        super.onClick(v)

        GOMetricsManager.from(context).sendEvent("feature_ad", "clic", link, null)
    }
}
