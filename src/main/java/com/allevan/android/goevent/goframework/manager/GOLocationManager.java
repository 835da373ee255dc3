package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.Time;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Reports where the user is to the metrics: the last known position and the nearest venue of the
 * schedule (Requests.USER_METRICS_VENUES_LIST) when within VENUE_RADIUS metres, sent at most once
 * every UPDATE_INTERVAL; and how long a walk to a place is.
 */
public class GOLocationManager implements GOManager {

    private static final long UPDATE_INTERVAL = 5 * Time.GD_MINUTE;
    private static final float VENUE_RADIUS = 200;
    /** Metres walked in a minute (5 km/h). */
    private static final float WALKING_SPEED = 83;

    private static GOLocationManager instance = null;

    private final Context context;
    private long lastUpdateTime = 0;

    private GOLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GOLocationManager from(Context context) {
        if (instance == null) {
            instance = new GOLocationManager(context);
        }
        return instance;
    }

    /** The most recent last known location of the providers, null without one or permission. */
    private Location getLastKnownLocation() {
        if (!GOAppInfo.INSTANCE.hasPermissionToLocation(context)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Minutes to walk (at WALKING_SPEED, as the crow flies) from the user's last known position to
     * the place; Integer.MAX_VALUE without a position.
     */
    public int timeValueToWalkTo(LatLng position, Context context) {
        Location location = getLastKnownLocation();
        if (location == null || position == null) {
            return Integer.MAX_VALUE;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), position.latitude, position.longitude, distance);
        return (int) Math.ceil(distance[0] / WALKING_SPEED);
    }

    public void updateUserMetricPosition() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (now - lastUpdateTime < UPDATE_INTERVAL) {
                return;
            }
            lastUpdateTime = now;
        }
        Location location = getLastKnownLocation();
        if (location == null) {
            return;
        }

        String venueTitle = null;
        float venueDistance = Float.MAX_VALUE;
        Cursor c = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.USER_METRICS_VENUES_LIST, null);
        try {
            float[] distance = new float[1];
            while (c.moveToNext()) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        c.getDouble(c.getColumnIndex("Latitude")), c.getDouble(c.getColumnIndex("Longitude")), distance);
                if (distance[0] < venueDistance) {
                    venueDistance = distance[0];
                    venueTitle = c.getString(c.getColumnIndex("Title"));
                }
            }
        } finally {
            c.close();
        }

        GOMetricsManager metrics = GOMetricsManager.from(context);
        metrics.setUserProperty("user_position",
                String.format(Locale.US, "%.5f,%.5f", location.getLatitude(), location.getLongitude()));
        metrics.setUserProperty("user_venue", venueDistance <= VENUE_RADIUS ? venueTitle : "none");
    }

    /** The venues may have changed: the next call reports again. */
    @Override
    public synchronized void flush(Context context) {
        lastUpdateTime = 0;
    }
}
