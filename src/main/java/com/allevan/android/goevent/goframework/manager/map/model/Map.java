package com.allevan.android.goevent.goframework.manager.map.model;

import android.util.SparseArray;

import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;

/**
 * Map entity.
 */
public class Map {

    // Members
    private int id;
    private String name;
    private Boolean hasGeolocatedBackground;
    private double centerLatitude;
    private double centerLongitude;
    private int centerRadius;
    private Boolean friendFinderActivated;
    private int sortOrder;

    /**
     * Keyed by an int id; starts empty for every new map and is filled after construction through
     * the returned reference.
     */
    private SparseArray<VenueLocation> venueLocations;
    /**
     * Starts empty and is mutated in place by callers through getPersonalMarkers.
     */
    private ArrayList<GOPersonalMarker> personalMarkers;
    private Boolean overlay;
    private float overlayMinZoomLevel;
    private float overlayMaxZoomLevel;
    private String overlaySuffix;

    /**
     * Boxed, but the constructor takes a primitive int, so it is never null here and unboxing in
     * the getter cannot throw.
     */
    private Integer zoomLevelForVenues;

    /**
     * Constructs a new Map instance.
     *
     * @param id                      id of the map item
     * @param name                    name of the map item
     * @param hasGeolocatedBackground true if the map has a geolocated background
     * @param centerLatitude          center lat of the map item
     * @param centerLongitude         center long of the map item
     * @param centerRadius            radius of the map item
     * @param friendFinderActivated   true if friendFinder is activated
     * @param sortOrder               sort order of the map
     * @param overlay                 is there an overlay
     * @param overlayMinZoomLevel     min zoom level for the overlay
     * @param overlayMaxZoomLevel     max zoom level for the overlay
     * @param overlaySuffix           overlay suffix
     * @param zoomLevelForVenues      zoom level for when the venues appear on the map
     */
    public Map(final int id, final String name, final Boolean hasGeolocatedBackground, final double centerLatitude,
               final double centerLongitude, final int centerRadius, final Boolean friendFinderActivated,
               final int sortOrder, final Boolean overlay, final float overlayMinZoomLevel,
               final float overlayMaxZoomLevel,
               final String overlaySuffix, final int zoomLevelForVenues) {

        this.id = id;
        this.name = name;
        this.hasGeolocatedBackground = hasGeolocatedBackground;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.centerRadius = centerRadius;
        this.friendFinderActivated = friendFinderActivated;
        this.sortOrder = sortOrder;

        // Both collections are created here rather than passed in, so a freshly built map never
        // returns null from its getters.
        this.venueLocations = new SparseArray<>();
        this.personalMarkers = new ArrayList<>();

        this.overlay = overlay;
        this.overlayMinZoomLevel = overlayMinZoomLevel;
        this.overlayMaxZoomLevel = overlayMaxZoomLevel;
        this.overlaySuffix = overlaySuffix;

        this.zoomLevelForVenues = zoomLevelForVenues;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the boxed value as passed in, so it can be null and unboxing it in a condition would
     * throw.
     */
    public Boolean hasGeolocatedBackground() {
        return this.hasGeolocatedBackground;
    }

    public double getCenterLatitude() {
        return this.centerLatitude;
    }

    public double getCenterLongitude() {
        return this.centerLongitude;
    }

    /**
     * Widens the stored int to float; a radius of 250 comes back as 250.0f.
     */
    public float getCenterRadius() {
        return this.centerRadius;
    }

    public Boolean isFriendFinderActivated() {
        return this.friendFinderActivated;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public SparseArray<VenueLocation> getVenueLocations() {
        return this.venueLocations;
    }

    public ArrayList<GOPersonalMarker> getPersonalMarkers() {
        return this.personalMarkers;
    }

    /**
     * Reflects only the flag passed to the constructor, which can disagree with isWithOverlay,
     * since that one looks at the suffix instead.
     */
    public Boolean hasOverlay() {
        return this.overlay;
    }

    public float getOverlayMinZoomLevel() {
        return this.overlayMinZoomLevel;
    }

    public float getOverlayMaxZoomLevel() {
        return this.overlayMaxZoomLevel;
    }

    public String getOverlaySuffix() {
        return this.overlaySuffix;
    }

    /**
     * Check if the map is with overlay, i.e. it has a non-empty overlay suffix.
     * @return true if with
     */
    public Boolean isWithOverlay() {
        // An empty suffix counts as no overlay, just like null, whatever the overlay flag says.
        return this.overlaySuffix != null && this.overlaySuffix.length() > 0;
    }

    public int getZoomLevelForVenues() {
        return this.zoomLevelForVenues;
    }
}
