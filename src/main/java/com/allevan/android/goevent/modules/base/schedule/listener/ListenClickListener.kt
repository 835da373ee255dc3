/*
 * A LinkClickListener variant whose tap sends the same social metrics hit. Instead of calling
 * openLink, it launches the link's own Intent through the subclass's startActivity.
 */
package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context
import android.content.Intent

import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.model.Link

abstract class ListenClickListener : LinkClickListener() {
    override val TAG: String = "ListenClickListener"

    abstract fun startActivity(intent: Intent)


    override fun onLinkClick(context: Context, link: Link?) {
        link?.let {
            // Send metrics social stats.
            GOMetricsManager.from(context).sendSocial(GOMetricsManager.getNetworkByLinkType(link.type), "view_link", link.url)

            // Specific open link.
            link.intent?.let {
                startActivity(it)
            }
        }
    }
}
