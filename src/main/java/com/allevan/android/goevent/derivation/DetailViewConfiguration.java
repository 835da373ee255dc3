/*
 * Maps a schedule object type code to the fragment class of its detail screen, with no state and
 * no instance creation.
 */
package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

/**
 * The detail screen of each object type of the schedule.
 */
public class DetailViewConfiguration {

    /**
     * @param type a GOUtils.BaseType code
     * @return the detail fragment of that type, null for a type without a detail screen (shows,
     * performances, dates...)
     */
    public static Class<? extends GOFragment> getDetailClassForType(int type) {
        switch (type) {
            case GOUtils.BaseType.EVENT:
                return EventDetailFragment.class;
            case GOUtils.BaseType.ARTIST:
                return ArtistDetailFragment.class;
            case GOUtils.BaseType.VENUE:
                return VenueDetailFragment.class;
            // Every other code, including values outside GOUtils.BaseType, gives null rather than
            // an exception, so callers have to check for null.
            default:
                return null;
        }
    }
}
