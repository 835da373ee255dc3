/*
 * Common shape of what a show presents, such as an Event or Artist: id, titles, description, tags
 * and photo data.
 */
package com.allevan.android.goevent.goframework.model

import com.allevan.android.goevent.goframework.manager.GOTagManager

interface ShowObject {

    val modelType: Int

    var id: Int

    var title: String?
    var subtitle: String?
    var description: String?

    var tags: List<GOTagManager.Tag>?

    var photoCredit: String?
    var photoSuffix: String?
}
