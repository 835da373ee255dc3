/*
 * Loads discoverable venues from the local SQLite database through a cursor loader and turns them
 * into discover cell models. run() restarts the loader. The loader then calls onCreateLoader to
 * build the query and onLoadFinished with the resulting cursor. onLoadFinished prepends a special
 * header, maps every row through createCellModel, closes the cursor and hands the list to the
 * listener. If no open cursor arrives, it signals an error instead.
 */
package com.allevan.android.goevent.modules.base.discover

import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.Loader

import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader
import com.allevan.android.goevent.modules.base.discover.models.Model

class VenueDiscoverProvider(activity: FragmentActivity) : DiscoverProvider(activity) {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        //Discover: Venues List
        val context = context
        // The configured venue sort mode supplies the ordering passed with the query, whose ORDER
        // BY holds the ##SORT_ORDER## marker.
        val sortMode = GOConfigManager.from(context).venueDiscoverSortMode
        val sortOrder = sortMode.requestSortOrder
        // TitleOrder lowercases the title and removes 'the ', so 'The Hall' orders as 'hall'.
        val loader = GOSQLiteCursorLoader(
            context,
            "SELECT 4                   AS ObjectType, " +
                    "4                   AS TagType, " +
                    "Venues._id          AS ObjectId, " +
                    "Venues._id          AS Id, " +
                    "Venues.title        AS Title, " +
                    "Venues.subtitle     AS Subtitle, " +
                    "Venues.photo_suffix AS PhotoSuffix, " +
                    "Venues.sort_order   AS SortOrder, " +
                    "Venues.tags         AS Tags, " +
                    "CASE WHEN LOWER(Title) LIKE 'the %%' THEN REPLACE(LOWER(Title), 'the ', '') ELSE LOWER(Title) END AS TitleOrder " +
                    "FROM Venues " +
                    "WHERE Venues.discoverable = 1 ORDER BY ##SORT_ORDER##",
            sortOrder, null
        )
        // Autoclose stays off because onLoadFinished closes the cursor itself once it has read
        // every row.
        loader.setAutocloseOnReset(false)
        return loader
    }

    override fun onLoaderReset(loader: Loader<Cursor>) { }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        if (cursor != null && !cursor.isClosed) {
            val cellModels = ArrayList<Model>()
            // The header always sits at index 0, ahead of every venue row, and no header position
            // is reported.
            cellModels.add(generateSpecialHeader(0))

            try {
                while (cursor.moveToNext()) {
                    cellModels.add(cursor.createCellModel(context))
                }
            } finally {
                cursor.close()
            }
            listener?.discoverCellsLoaded(cellModels, null)
        } else {
            listener?.discoverCellsLoadError()
        }
    }

    override fun run() {
        // Restarting discards any earlier load under this id, so each run queries again.
        activity.supportLoaderManager.restartLoader(284, null, this)
    }

}
