/*
 * Extends the data provider so one banner ad, chosen by the subclass's display place, is spliced
 * into each non-empty list of loaded rows.
 */
package com.allevan.android.goevent.goframework.provider

import android.database.Cursor
import android.support.v4.app.FragmentActivity
import android.support.v4.content.Loader

import com.allevan.android.goevent.goframework.manager.GOAdManager
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.ads.Ad

public abstract class AdDataProvider(
    activity: FragmentActivity,
    listener: DataProvider.DataProviderListener
) : DataProvider(activity, listener) {

    public open fun adDisplayPlace(): Ad.AdDisplayPlace {
        return Ad.AdDisplayPlace.Undefined
    }

    private var ad: Ad? = null

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        super.onLoadFinished(loader, cursor)
    }

    override fun onDataReady(data: ArrayList<GOUtils.BaseType>) {
        super.onDataReady(data)

        if (data.size > 0) {
            // The target index is offset by smartIndex. If it lies past the end, for example size
            // 3 and index 5, the ad is appended at index 3 instead, because add() only accepts
            // 0..size.
            val i = smartIndex + Ad.AD_ROW_INDEX
            ad?.let {
                if (data.size >= i) {
                    data.add(i, it)
                } else {
                    data.add(data.size, it)
                }
            }
        }
    }

    override fun run() {
        // This is fetched before super.run(). onDataReady inserts nothing while it is still null.
        ad = GOAdManager.from(activity).getAdBanner(adDisplayPlace())

        super.run()
    }
}
