/*
 * Parses beacons_config once, in the constructor, into GOBeaconRegion objects with their
 * GOBeaconTrigger lists, and hands them out as a single list. The beacon library's region objects
 * are attached to those entries, and findGoBeaconRegion maps a library region back to its
 * configured entry by equals. Parsing is all or nothing: any bad entry leaves the provider with no
 * regions.
 */
package com.allevan.android.goevent.goframework.beacons;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The beacon regions of the setting beacons_config, a JSON array of regions:
 * [{"identifier": "main_stage", "uuid": "f7826da6-4fa2-4e98-8024-bc5b71e0893e", "major": 1,
 * "minor": 2, "triggers": [{"id": "welcome", "mode": "onEnter", "title": "...", "message": "...",
 * "link": "internal://...", "repeat": false}]}]
 * (see GOBeaconTrigger). T is the type of the beacon library's regions, matched back to these.
 */
public class GOBeaconRegionProvider<T> {

    private static final String LOG_TAG = "GOBeaconRegionProvider";

    private final List<GOBeaconRegion<T>> regions = new ArrayList<>();

    public GOBeaconRegionProvider(Context context, String config) {
        // A null or empty config gives an empty provider, without logging.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONArray jsonRegions = new JSONArray(config);
            for (int i = 0; i < jsonRegions.length(); i++) {
                JSONObject jsonRegion = jsonRegions.getJSONObject(i);
                List<GOBeaconTrigger> triggers = new ArrayList<>();
                // A region without triggers gets an empty list, never null.
                JSONArray jsonTriggers = jsonRegion.optJSONArray("triggers");
                if (jsonTriggers != null) {
                    for (int j = 0; j < jsonTriggers.length(); j++) {
                        triggers.add(GOBeaconTrigger.fromJson(jsonTriggers.getJSONObject(j)));
                    }
                }
                // identifier, uuid, major and minor are required; a missing or mistyped one throws
                // JSONException.
                regions.add(new GOBeaconRegion<T>(
                        jsonRegion.getString("identifier"),
                        UUID.fromString(jsonRegion.getString("uuid")),
                        jsonRegion.getInt("major"),
                        jsonRegion.getInt("minor"),
                        triggers));
            }
        } catch (JSONException | IllegalArgumentException e) {
            // IllegalArgumentException covers a malformed uuid, and also a trigger mode other than
            // onEnter or onExit, which TriggerMode.valueOf rejects.
            Log.e(LOG_TAG, "Invalid beacons_config", e);
            // Regions parsed before the bad entry are dropped too, so a partly valid config yields
            // no regions at all.
            regions.clear();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach findGoBeaconRegion.
     */
    public List<GOBeaconRegion<T>> getGoBeaconRegion() {
        return regions;
    }

    /**
     * The configured region that the library's region was made from, or null.
     */
    public GOBeaconRegion<T> findGoBeaconRegion(T manufacturerRegion) {
        // Linear scan where the first match wins. Regions with nothing attached never match, and a
        // null argument always returns null.
        for (GOBeaconRegion<T> region : regions) {
            if (manufacturerRegion != null && manufacturerRegion.equals(region.getManufacturerBeaconRegion())) {
                return region;
            }
        }
        return null;
    }
}
