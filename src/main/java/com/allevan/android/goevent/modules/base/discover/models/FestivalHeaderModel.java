/*
 * A Discover list row that holds only an image name; its model type is always
 * DiscoverAdapter.FESTIVAL_HEADER_TYPE.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

/**
 * Festival header image on top of the Discover list; imageName is the design image to show.
 */
public class FestivalHeaderModel extends Model {

    public String imageName;

    @Override
    public int getModelType() {
        return DiscoverAdapter.FESTIVAL_HEADER_TYPE;
    }
}
