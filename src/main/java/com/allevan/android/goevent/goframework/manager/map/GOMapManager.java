/*
 * Parses maps.json lazily into a list of the model class Map (not java.util.Map), sorted by sort
 * order and cached until flush. getMapForVenueId, the friend-finder test and the credits string
 * all go through getMapsList, so any of them can trigger the first parse. flush drops the cache
 * and notifies the registered listeners, which get fresh maps on their next getMapsList call.
 */
package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Maps of the festival, unpacked by the OTA from map-N.zip into the maps folder of the resources
 * path. Their description is maps.json:
 * {"maps": [{"id", "name", "geolocated_background", "center_latitude", "center_longitude",
 * "center_radius", "friend_finder", "sort_order", "overlay", "overlay_min_zoom",
 * "overlay_max_zoom", "overlay_suffix", "zoom_level_for_venues",
 * "venues": [{"venue_id", "latitude", "longitude"}]}]}
 */
public class GOMapManager implements GOManager {

    private static final String TAG = "GOMapManager";
    private static final String MAPS_FOLDER = "maps";
    private static final String MAPS_FILE = "maps.json";

    public interface OnMapChangeListener {
        void onMapUpdated();
    }

    private static GOMapManager instance = null;

    private final Context context;
    private List<Map> maps;
    /**
     * Guarded by the instance lock; flush iterates over a copy.
     */
    private final List<OnMapChangeListener> listeners = new ArrayList<>();

    private GOMapManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GOMapManager from(Context context) {
        if (instance == null) {
            instance = new GOMapManager(context);
        }
        return instance;
    }

    public static File getMapsFolder(Context context) {
        return new File(GOFileUtils.getResourcesPath(context), MAPS_FOLDER);
    }

    /** Maps ordered by their sort order. */
    public synchronized List<Map> getMapsList() {
        if (maps == null) {
            maps = loadMaps();
        }
        // The cached list itself is returned, so every caller shares one instance until flush.
        return maps;
    }

    private List<Map> loadMaps() {
        List<Map> result = new ArrayList<>();
        File file = new File(getMapsFolder(context), MAPS_FILE);
        // No file, for instance before the first map download, gives an empty list rather than an
        // error.
        if (!file.exists()) {
            return result;
        }
        try {
            JSONArray array = new JSONObject(GOFileUtils.readFile(file)).optJSONArray("maps");
            // A missing "maps" array reads as no maps.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // id is required: a map without it throws JSONException, which stops parsing there
                // and keeps the maps read before it. Other fields fall back to false, 0 or an
                // empty string.
                Map map = new Map(json.getInt("id"),
                        json.optString("name"),
                        json.optBoolean("geolocated_background"),
                        json.optDouble("center_latitude", 0),
                        json.optDouble("center_longitude", 0),
                        json.optInt("center_radius"),
                        json.optBoolean("friend_finder"),
                        json.optInt("sort_order"),
                        json.optBoolean("overlay"),
                        (float) json.optDouble("overlay_min_zoom", 0),
                        (float) json.optDouble("overlay_max_zoom", 0),
                        json.optString("overlay_suffix"),
                        json.optInt("zoom_level_for_venues"));
                JSONArray venues = json.optJSONArray("venues");
                for (int j = 0; venues != null && j < venues.length(); j++) {
                    JSONObject venue = venues.getJSONObject(j);
                    // A venue without venue_id aborts the rest of the parse, just like a map
                    // without id.
                    int venueId = venue.getInt("venue_id");
                    map.getVenueLocations().put(venueId,
                            new VenueLocation(venueId, venue.optDouble("latitude", 0), venue.optDouble("longitude", 0)));
                }
                result.add(map);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read the maps of " + file, e);
        }
        // Sorting also runs after a parse error, on whatever was read. The sort is stable, so maps
        // with the same sort order keep their file order.
        Collections.sort(result, new Comparator<Map>() {
            @Override
            public int compare(Map a, Map b) {
                return a.getSortOrder() - b.getSortOrder();
            }
        });
        return result;
    }

    /** The first map showing the venue, or null. */
    public Map getMapForVenueId(int venueId) {
        // Maps are searched in sort order, so a venue on two maps gets the one with the lowest
        // sort order.
        for (Map map : getMapsList()) {
            if (map.getVenueLocations().get(venueId) != null) {
                return map;
            }
        }
        return null;
    }

    public boolean hasMapWithFriendFinder() {
        for (Map map : getMapsList()) {
            // Boolean.TRUE.equals makes a null flag count as off.
            if (Boolean.TRUE.equals(map.isFriendFinderActivated())) {
                return true;
            }
        }
        return false;
    }

    /** Version of the installed maps. */
    public String getMapInfoString() {
        return String.valueOf(GOUpdateService.getMapVersion(context));
    }

    /** Version and names of the installed maps, for the credits page. */
    public String getMapInfoForCredits() {
        StringBuilder names = new StringBuilder();
        for (Map map : getMapsList()) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(map.getName());
        }
        // Version 3 with maps Site and Village gives "3 (Site, Village)"; with no maps the
        // parentheses are empty.
        return String.format(Locale.US, "%s (%s)", getMapInfoString(), names);
    }

    public synchronized void addOnMapChangeListener(OnMapChangeListener listener) {
        // Registering the same listener twice has no effect, so it is notified once per flush.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeOnMapChangeListener(OnMapChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reloads the maps and tells the listeners.
     */
    @Override
    public void flush(Context context) {
        List<OnMapChangeListener> current;
        synchronized (this) {
            maps = null;
            // Listeners are copied under the lock and called outside it. A listener can therefore
            // remove itself or read the maps without changing the list being walked and without
            // holding the lock.
            current = new ArrayList<>(listeners);
        }
        for (OnMapChangeListener listener : current) {
            listener.onMapUpdated();
        }
    }
}
