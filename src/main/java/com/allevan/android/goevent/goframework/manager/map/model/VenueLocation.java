/*
 * Immutable position of one venue on one map, built from a venues entry of maps.json, where
 * missing coordinates read as 0.
 */
package com.allevan.android.goevent.goframework.manager.map.model;

/**
 * Position of a venue on a map.
 */
public class VenueLocation {

    /**
     * Repeats the venue id under which the map stores this location.
     */
    private final int venueId;
    private final double latitude;
    private final double longitude;

    public VenueLocation(int venueId, double latitude, double longitude) {
        this.venueId = venueId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getVenueId() {
        return venueId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
