/*
 * Holds one configured region's identifiers and triggers, all fixed at construction, plus a slot
 * for the beacon library's region object. That slot stays empty until
 * attachManufacturerBeaconRegion is called and can be replaced afterwards.
 * GOBeaconRegionProvider.findGoBeaconRegion compares library regions against it.
 */
package com.allevan.android.goevent.goframework.beacons.model;

import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import java.util.List;
import java.util.UUID;

/**
 * A configured iBeacon region (proximity UUID, major, minor), its triggers, and the beacon
 * library's region made from it.
 */
public class GOBeaconRegion<T> {

    private final String identifier;
    private final UUID uuid;
    private final int major;
    private final int minor;
    /**
     * Stored as passed, so getTriggers returns the very list the caller built.
     */
    private final List<GOBeaconTrigger> triggers;
    /**
     * The only mutable field; null until a region is attached.
     */
    private T manufacturerBeaconRegion;

    public GOBeaconRegion(String identifier, UUID uuid, int major, int minor, List<GOBeaconTrigger> triggers) {
        this.identifier = identifier;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.triggers = triggers;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public List<GOBeaconTrigger> getTriggers() {
        return triggers;
    }

    public void attachManufacturerBeaconRegion(T manufacturerBeaconRegion) {
        this.manufacturerBeaconRegion = manufacturerBeaconRegion;
    }

    public T getManufacturerBeaconRegion() {
        return manufacturerBeaconRegion;
    }
}
