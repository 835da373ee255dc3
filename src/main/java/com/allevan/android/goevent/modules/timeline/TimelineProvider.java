/*
 * Supplies its DataProvider base class with the timeline query text, a loader id and a default
 * object type, and passes the activity and listener it is built with straight to that base class.
 */
package com.allevan.android.goevent.modules.timeline;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.provider.DataProvider;

import java.util.Locale;

/**
 * Loads the rows of the timeline: every show with a start date and time, venue by venue
 * (Requests.TIMELINE), filtered by the tags of the list.
 */
public class TimelineProvider extends DataProvider {

    public TimelineProvider(FragmentActivity activity, DataProvider.DataProviderListener listener) {
        super(activity, listener);
    }

    /**
     * The base class calls this for the SQL text of the timeline.
     */
    @Override
    public String getRequest() {
        // Formatted without arguments, so its '%%' become the '%' of the LIKE patterns.
        return String.format(Locale.US, Requests.TIMELINE);
    }

    @Override
    public int getLoaderId() {
        // A fixed id handed to DataProvider; keep it apart from the ids that other providers
        // return.
        return 11;
    }

    @Override
    public int getDefaultObjectType() {
        return 1;
    }
}
