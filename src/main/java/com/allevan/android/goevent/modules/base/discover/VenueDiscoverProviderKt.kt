/*
 * Builds a CellModel from the cursor's current row, so the cursor must already sit on a row. It
 * reads the column aliases the venue query produces. A row is a headliner whenever SortOrder is
 * not null, the tag color comes from the basic tag formatter, and onAir is always the After
 * period.
 */
package com.allevan.android.goevent.modules.base.discover

import android.content.Context
import android.database.Cursor

import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter
import com.allevan.android.goevent.modules.base.discover.models.CellModel

internal fun Cursor.createCellModel(context: Context) : CellModel {
    val model = CellModel()
    model.title = GCCursor.getString(this, "Title")
    model.subtitle = GCCursor.getString(this, "Subtitle")
    model.id = GCCursor.getInt(this, "ObjectId")
    model.internalId = GCCursor.getInt(this, "Id")
    model.type = GCCursor.getInt(this, "ObjectType")
    model.photoSuffix = GCCursor.getString(this, "PhotoSuffix")
    model.isHeadliner = !GCCursor.isNull(this, "SortOrder")
    model.tagColor = ListCellBasicTagFormatter().getTagColorForCurrentItem(context, this)
    model.onAir = Constants.GOSchedulePeriod.After.value
    return model
}
