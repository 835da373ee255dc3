/*
 * Handles a link tap. It first records a social metrics hit with the network derived from the link
 * type and the link URL. It then leaves the actual opening to the subclass's openLink. A null link
 * skips both steps.
 */
package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context

import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.model.Link

abstract class LinkClickListener {
    open val TAG = "LinkClickListener"

    abstract fun openLink(context: Context, link: Link)


    open fun onLinkClick(context: Context, link: Link?) {
        link?.let {
            // Send metrics social stats.
            GOMetricsManager.from(context).sendSocial(GOMetricsManager.getNetworkByLinkType(link.type), "view_link", link.url)

            // Specific open link.
            openLink(context, link)
        }
    }

}
