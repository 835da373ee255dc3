/*
 * A Discover list row that holds only a day label; its model type is always
 * DiscoverAdapter.DAILY_HEADER_TYPE.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

/**
 * Day header of the Discover list during the festival; text is the formatted day.
 */
public class DailyHeaderModel extends Model {

    public String text;

    @Override
    public int getModelType() {
        return DiscoverAdapter.DAILY_HEADER_TYPE;
    }
}
