/*
 * Models one artist's performance, built either from explicit values or from a database cursor row
 * read through GCCursor.
 */
package com.allevan.android.goevent.goframework.model

import android.content.Context
import android.database.Cursor
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.modules.base.discover.models.Model
import java.util.Date

class Performance(
    override var id: Int,
    var artist: Artist? = null,
    var startDate: Date? = null,
    var startTime: Date? = null,
    var endDate: Date? = null,
    var endTime: Date? = null
) : Model() {

    private val modelName: String = "Performance"

    override val modelType: Int = 3

    /**
     * The primary constructor runs first with only Id. The body then builds the artist from the
     * same cursor row and reads the start and end dates and times from separate columns.
     */
    constructor(cursor: Cursor, context: Context?) : this(GCCursor.getInt(cursor, "Id")) {
        artist = Artist(cursor, context)
        startDate = GCCursor.getDate(cursor, "DateStart")
        startTime = GCCursor.getTime(cursor, "TimeStart")
        endDate = GCCursor.getDate(cursor, "DateEnd")
        endTime = GCCursor.getTime(cursor, "TimeEnd")
    }

}
