/*
 * A Discover list row that wraps one Ad. Its banner, id and link are read straight from that ad,
 * and getModelType marks the row with DiscoverAdapter.AD_TYPE.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

/**
 * Banner ad row of the Discover list.
 */
public class AdModel extends Model {

    /**
     * Must be assigned before the row is bound, because every getter below dereferences it.
     */
    public Ad ad;

    public Drawable getAdBanner(Context context) {
        return ad.getImage(context);
    }

    public int getAdId() {
        return ad.getId();
    }

    public String getAdLink() {
        return ad.getLink();
    }

    @Override
    public int getModelType() {
        return DiscoverAdapter.AD_TYPE;
    }
}
