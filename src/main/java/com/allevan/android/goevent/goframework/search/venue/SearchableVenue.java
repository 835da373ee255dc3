/*
 * An immutable value object for one searchable place. Every field is set in the constructor and
 * only read afterwards, so an instance can travel between screens unchanged.
 */
package com.allevan.android.goevent.goframework.search.venue;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A place of a map that the map search can find: its id and type (as the map names them), title,
 * sort order and position. Serializable, so the map can hand its places to the search screen.
 */
public class SearchableVenue implements Serializable {

    /**
     * The id stays a String and the type an int, in the form the map gives them.
     */
    private final String id;
    private final int type;
    private final String title;
    private final int sortOrder;
    /**
     * The position is held as two doubles and turned into a LatLng only on request.
     */
    private final double latitude;
    private final double longitude;

    public SearchableVenue(String id, int type, String title, int sortOrder, double latitude, double longitude) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.sortOrder = sortOrder;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public LatLng getPosition() {
        // Builds a new LatLng on each call, so callers may keep or change it freely.
        return new LatLng(latitude, longitude);
    }
}
