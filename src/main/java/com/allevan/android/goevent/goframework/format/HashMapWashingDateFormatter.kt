package com.allevan.android.goevent.goframework.format

import android.content.Context
import android.util.Log

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.gcframework.util.GCDateUtils
import com.allevan.android.goevent.goframework.manager.GOConfigManager

import java.util.Date

/**
 * Class that formats the dates of a time slot from a map of column values.
 * The arguments array holds the column names to read: either 4 or 5 Strings
 * (start date, start time, end date, end time and, optionally, the reference date).
 * When refDate is given, only 4 columns are accepted; otherwise a 5th column may supply it.
 */
class HashMapWashingDateFormatter(private val refDate: Date?, private val dateColumns: Array<String>?) : HashMapFormatter() {

    constructor(dateColumns: Array<String>) : this(null, dateColumns) {}

    override fun format(context: Context, builder: StringBuilder, dateTimeMap: HashMap<String, String?>): Boolean {
        if (dateColumns != null) {
            // Rejects five columns together with a constructor refDate, and any count other than
            // four or five, so the index reads below stay in bounds.
            if (dateColumns.size == 5 && refDate != null || dateColumns.size != 4 && dateColumns.size != 5) {
                Log.i(TAG, "Wrong arguments in formatter")
                return false
            }

            val startDateColumn = dateColumns[0]
            val startTimeColumn = dateColumns[1]
            val endDateColumn = dateColumns[2]
            val endTimeColumn = dateColumns[3]

            val startDate = GCSQLiteUtils.dateFromSQLiteDate(dateTimeMap[startDateColumn])
            val startTime = GCSQLiteUtils.timeFromSQLiteDate(dateTimeMap[startTimeColumn])

            val endDate = GCSQLiteUtils.dateFromSQLiteDate(dateTimeMap[endDateColumn])
            // The end time is read only when the config flag allows it; otherwise null is passed
            // so no end time reaches the formatter.
            val endTime = if (GOConfigManager.from(context).getBoolean("schedule_is_endtime_displayed"))
                GCSQLiteUtils.timeFromSQLiteDate(dateTimeMap[endTimeColumn])
            else
                null

            // A local copy shadows the property, so a reference date read from the fifth column
            // never replaces the constructor value for later calls.
            var refDate = refDate
            if (refDate == null && dateColumns.size == 5) {
                refDate = GCSQLiteUtils.dateFromSQLiteDate(dateTimeMap[dateColumns[4]])
            }

            // Start date and start time are both required; when either column is missing or
            // unparsable, nothing is appended and false is returned.
            if (startDate != null && startTime != null) {
                builder.append(GCDateUtils.formatWith(context, startDate, startTime, endDate, endTime, refDate))
                return true
            }
        }
        return false
    }

    companion object {

        private val TAG = "HashMapWashingDateFormatter"
    }
}
