/*
 * Builds the HTML for a credits page. It reads a text entry whose value is the content id, fetches
 * that content and wraps it in a content div. It then fills the content's format placeholders with
 * the project name, project version, product version and data version. It returns null if the id
 * entry is not an integer, the content is empty or no context is attached.
 */
package com.allevan.android.goevent.modules.editorial

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.goframework.web.WebContentFragment

class AboutFragment : WebContentFragment() {

    private val textManager: GOTextManager
        get() = GOTextManager.from(context)

    private val creditsId: Int?
        get() {
            // Text entry whose value is the id of the credits content
            val creditId = textManager.getString(982735)
            return creditId.toIntOrNull()
        }

    override fun getWebContent(): String? {
        val id = creditsId ?: return null
        var content = textManager.getString(id, 4, context)
        if (content.isNotEmpty()) {
            content = "<div id=\"content\">$content</div>"
            return context?.let {
                val dataVersion = GOAppInfo.getDataVersion(it)
                // Placeholders are filled in argument order, so the credits text must list its %s
                // slots in this same order.
                String.format(content,
                    GOAppInfo.getProjectName(it),
                    GOAppInfo.getProjectVersionName(it),
                    GOAppInfo.productVersionName,
                    dataVersion)
            }
        }
        return null
    }

    override fun getMetricsViewName(): String {
        return "/schedule/credits"
    }
}
