/*
 * Manages the friend finder as a single shared instance: it tracks the Facebook friends-permission
 * status, watches the device location and sends the user's position to FriendsFinderService while
 * the user is inside a map region where friend finding is on. Location runs as a small state
 * machine: once the Google API client connects, repeated high-accuracy bursts of five fixes run
 * while the user is inside a region, and cheaper balanced updates run while outside, until the
 * user re-enters. Fine bursts are timed on a single-thread scheduler and posted back to the
 * handler's looper. Friend lists from the service come back through onFriendListRecieved and go
 * out to the registered listeners. The nested OnBoardingManager keeps the onboarding stage as an
 * int in the same preferences file.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderFacebookOnBoardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderLocationOnboardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.FriendsFinderSharingActivationOnBoardingStepFragment;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFinderManager implements GoogleApiClient.ConnectionCallbacks, GOFacebook.FacebookUserListener, GOManager {

    private final static String logTag = FriendsFinderManager.class.getSimpleName();

    private static FriendsFinderManager instance;
    private static String friendsPermission = "user_friends";

    /**
     * Delay before each fine burst, five times Time.GD_MINUTE, passed to the scheduler as
     * milliseconds.
     */
    private static final int fineStartDelay = (int) Time.GD_MINUTE * 5;
    /**
     * Only one mode is live at a time, and the location callbacks drop any fix that arrives while
     * the mode doesn't match their listener.
     */
    private static enum LocationMode {OFF, COARSE, FINE};
    /**
     * Coarse updates come no more often than this; the requested interval below is twice this
     * value.
     */
    private static final int coarseFastestInterval = (int) Time.GD_MINUTE * 20;
    private static final int coarseInterval = coarseFastestInterval * 2;

    /**
     * Listeners receive this value whenever the Facebook session or the friends permission
     * changes.
     */
    public enum FacebookFriendsFinderStatus {
        NOT_YET_CONNECTED,
        USER_DISCONNECTED,
        OPENED_WITHOUT_FRIENDS_PERMISSION,
        OPENED_WITH_FRIENDS_PERMISSION
    }

    public interface FriendFinderManagerListener {
        void onFriendsListUpdated(List<Friend> friends);
        void onFriendsListUpdateError(int statusCode);
        void onFacebookUserFriendPermissionChanged(FacebookFriendsFinderStatus status);
        void onLocationProviderChanged();
    }

    /**
     * Fed by addListener and removeListener; the friends and error fan-outs walk this list
     * directly, while the status and provider fan-outs walk a copy.
     */
    private List<FriendFinderManagerListener> listeners;
    /**
     * Built lazily from the maps list and dropped by flush, so the next lookup rebuilds it.
     */
    private List<CircularRegion> trackedRegions;
    private List<Friend> friends;
    private FacebookFriendsFinderStatus facebookStatus;
    private SharedPreferences preferences;
    private LocationManager locationManager;

    /**
     * Written by the start and stop methods and read by both location callbacks to ignore fixes
     * from the other mode.
     */
    private LocationMode locationMode = LocationMode.OFF;
    /**
     * Collects up to five fixes of the current fine burst and is cleared before each new burst.
     */
    private List<Location> recentLocations;
    /**
     * Bound to the looper of the thread that first builds the manager; fine bursts are posted here
     * from the scheduler thread.
     */
    private Handler handler;
    /**
     * Created on the first fine start and reused after that.
     */
    private ScheduledExecutorService scheduler;


    private Context context;
    private int maxFriendsOnMap;
    private ProvidersChangedReceiver providerReceiver;

    private GoogleApiClient apiClient;

    private FineLocationListener fineListener;
    private CoarseLocationListener coarseListener;

    private FriendsFinderManager(Context context) {
        initialize(context);
    }

    /**
     * The first caller's context builds the instance, and later calls get that instance back
     * whatever context they pass.
     */
    public static FriendsFinderManager from(Context context) {
        if (instance == null) {
            instance = new FriendsFinderManager(context);
        }

        return instance;
    }

    public void addListener(FriendFinderManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FriendFinderManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets up the collections, preferences, API client, provider receiver and Facebook listener,
     * then loads the stored friends count.
     */
    private void initialize(Context context) {
        handler = new Handler(Looper.myLooper());
        recentLocations = new ArrayList<>(5);
        listeners = new ArrayList<FriendFinderManagerListener>();
        coarseListener = new CoarseLocationListener();
        fineListener = new FineLocationListener();
        friends = new ArrayList<Friend>();
        preferences = new SecureSharedPreferences("goevent", context);

        // Location monitoring starts only from onConnected, so nothing is requested before the API
        // client has connected.
        connectApiClient(context);

        this.context = context;
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        providerReceiver = new ProvidersChangedReceiver();
        // Without this registration, listeners would not hear when GPS or network location is
        // switched on or off.
        context.registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        GOFacebook.from(context).registerUserListener(context, this);

        // Defaults to 0, so the first count above zero passed to updateMaxFriendOnMap gets saved.
        maxFriendsOnMap = preferences.getInt(GOUtils.getFriendsFinderMaxFiendsOnMapKey(), 0);
    }

    /**
     * Adds one region for each map that has friend finding on, using the map's centre and radius;
     * an empty result makes every location count as outside.
     */
    public List<CircularRegion> getTrackedRegions() {
        if (trackedRegions == null) {
            trackedRegions = new ArrayList<>();

            for (Map map : GOMapManager.from(context).getMapsList()) {
                if (map.isFriendFinderActivated()) {
                    trackedRegions.add(new CircularRegion(map.getCenterLatitude(),
                                                          map.getCenterLongitude(),
                                                          map.getCenterRadius()));
                }
            }
        }

        return trackedRegions;
    }

    /**
     * All three must hold: the Facebook friends permission, both location providers with the fine
     * permission, and sharing switched on by the user.
     */
    public boolean hasUsagePrerequisites() {
        return (facebookStatus == FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION &&
               isLocationProvidersEnabledAndPermissionGranted() &&
               isFriendSharingActivated());
    }

    /**
     * Called when the API client connects and when sharing is switched on; it starts only the fine
     * mode, and a fix outside every region moves to coarse.
     */
    public void startMonitoringLocationIfNeeded() {
        if (GOMapManager.from(context).hasMapWithFriendFinder() &&
            isFriendFinderInActivePeriod() &&
            hasUsagePrerequisites()) {
            startFineMonitoring();
        }
    }

    private void startFineMonitoring() {
        locationMode = LocationMode.FINE;

        Log.d(logTag, "startMonitorFineLocation");

        // The single-thread executor is created on the first start and reused after that. Every
        // scheduled fine burst runs on it.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        scheduleFineUpdate();
    }

    /**
     * Runs one burst after fineStartDelay; the in-region branch of onFineLocation calls this
     * again, which keeps the bursts going while the user stays inside.
     */
    private void scheduleFineUpdate() {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The timer fires on the scheduler thread, so the request is handed back to the
                // handler's thread.
                FriendsFinderManager.this.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        requestFineLocationUpdates();
                    }
                });
            }
        },fineStartDelay,TimeUnit.MILLISECONDS);
    }

    /**
     * Asks for five high-accuracy fixes back to back; the fused provider ends the request by
     * itself after the fifth.
     */
    private void requestFineLocationUpdates() {
        Log.d(logTag, "updateFineLocations");

        // Clearing here makes each burst judged only on its own five fixes.
        recentLocations.clear();

        LocationRequest request = new LocationRequest();
        request.setNumUpdates(5);
        request.setInterval(0);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, fineListener);
    }

    /**
     * Does nothing until a burst has delivered its fifth fix, then acts on the best one; fixes
     * that arrive while the mode isn't FINE are dropped.
     */
    private void onFineLocation(Location location) {
        if (locationMode == LocationMode.FINE) {
            recentLocations.add(location);
            if (recentLocations.size() == 5) {

                // Most accurate first, then most recent
                Collections.sort(recentLocations, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareLocations((Location) o1, (Location) o2);
                    }

                    public int compareLocations(Location l1, Location l2) {
                        // Smaller accuracy radius wins; for example, fixes of 12 m and 30 m sort
                        // 12 m first, and on a tie the later timestamp comes first.
                        float f = l1.getAccuracy() - l2.getAccuracy();
                        if (f > 0.0f) return 1;
                        if (f < 0.0f) return -1;
                        long dt = l1.getTime() - l2.getTime();
                        if (dt > 0L) return -1;
                        if (dt < 0L) return 1;
                        return 0;
                    }
                });

                final Location best = recentLocations.get(0);

                // Outside the active dates the fine request is removed and no new burst is
                // scheduled, which ends fine tracking.
                if (!isFriendFinderInActivePeriod()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, fineListener);
                    Log.d(logTag, "outside dates, stop monitoring fine location");
                } else if (isInTrackedRegion(best)) {
                    Log.d(logTag, "inside region, posting location");
                    postUserLocation(best);
                    scheduleFineUpdate();
                } else {
                    // Leaving every region hands over to coarse updates and removes the user's
                    // shared position on the server.
                    Log.d(logTag, "outside region, switching to coarse location");
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, fineListener);
                    startCoarseMonitoring();
                    deleteUserLocation();
                }
            }
        }
    }

    /**
     * True as soon as any tracked region holds the location.
     */
    private boolean isInTrackedRegion(Location location) {
        for (CircularRegion r : getTrackedRegions()) {
            if (r.containsLocation(location)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Balanced-power updates spaced by coarseInterval, or coarseFastestInterval at the quickest,
     * and only after the device has moved 50 metres.
     */
    private void startCoarseMonitoring() {
        locationMode = LocationMode.COARSE;

        LocationRequest request = new LocationRequest();

        request.setInterval(coarseInterval);
        request.setFastestInterval(coarseFastestInterval);
        request.setSmallestDisplacement(50);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, coarseListener);
    }

    /**
     * Each coarse fix either stops tracking outside the dates, moves back to fine mode inside a
     * region, or refreshes the friends list while still outside.
     */
    private void onCoarseLocation(Location location) {
        if (locationMode == LocationMode.COARSE) {
            if (!isFriendFinderInActivePeriod()) {
                Log.d(logTag, "outside dates, stop monitoring coarse location");
                stopCoarseMonitoring();
                locationMode = LocationMode.OFF;
            } else if (isInTrackedRegion(location)) {
                Log.d(logTag, "coarse location arrived in a tracked region");
                stopCoarseMonitoring();
                startFineMonitoring();
                postUserLocation(location);
            } else {
                getFriendsList();
                Log.d(logTag, "coarse location still outside tracked regions");
            }
        }
    }

    private void stopCoarseMonitoring() {
        locationMode = LocationMode.OFF;
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, coarseListener);
    }

    /**
     * A centre and a radius in metres, built from a map's settings.
     */
    public static class CircularRegion {
        public LatLng center;
        public float radiusMeters;

        public CircularRegion(double latitude, double longitude, float radius) {
            center = new LatLng(latitude, longitude);
            radiusMeters = radius;
        }

        public boolean containsLocation(Location location) {
            float [] results = new float[1];
            Location.distanceBetween(center.latitude, center.longitude, location.getLatitude(), location.getLongitude(), results);
            // Location.distanceBetween gives the distance in metres; the check is strict, so a
            // point exactly on the edge counts as outside.
            return (results[0] < radiusMeters);
        }
    }

    /**
     * Callbacks go to this manager, so onConnected is what starts monitoring.
     */
    private synchronized void connectApiClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    /**
     * Needs both GPS and network providers on, not just one, plus the fine location permission.
     */
    public Boolean isLocationProvidersEnabledAndPermissionGranted () {
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)  &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public Boolean isLocationPermissionGranted () {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public Boolean isLocationProvidersEnabled () {
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public FacebookFriendsFinderStatus getFacebookFriendsFinderStatus() {
        return facebookStatus;
    }

    @Override
    public void onConnected(Bundle bundle) {
        startMonitoringLocationIfNeeded();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(logTag, "Connection to google api suspended");
    }

    /**
     * With a session already open but lacking the friends permission, only the permission is asked
     * for; otherwise a session is opened and the status set from its callbacks.
     */
    public void loginFacebook(FragmentActivity activity) {
        if (facebookStatus == FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION) {
            loginWithReadPermissions(activity);
        } else {
            GOFacebook facebook = GOFacebook.from(context);
            // The task keeps only a weak reference, so it does not hold on to the activity.
            final WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);

            facebook.execute(activity,
            new GOFacebook.FacebookSessionTask(facebook) {
                @Override
                public void sessionOpened(Context context) {
                    // The status comes from whatever ensureReadPermissions returns for the friends
                    // permission, and listeners are told in both cases.
                    Boolean accepted = ensureReadPermissions(activityRef.get(), Arrays.asList(friendsPermission));

                    if (accepted) {
                        facebookStatus = FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
                    } else {
                        facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
                    }

                    notifyFacebookStatusChanged();
                }

                @Override
                public void permissionsEnsured(Context context) {
                    // The handler is bound to the looper of the thread running this callback; the
                    // status is then read again from the current access token.
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAccessTokenReady(AccessToken.getCurrentAccessToken());
                        }
                    });

                }

                @Override
                public void permissionsDenied(Context context) {
                    facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
                    notifyFacebookStatusChanged();
                }

                @Override
                public void sessionClosed(Context context) {
                    facebookStatus = FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
                    notifyFacebookStatusChanged();
                }
            });
        }
    }

    /**
     * Any exception from the login call is logged and not passed on, so the status stays as it
     * was.
     */
    private void loginWithReadPermissions(FragmentActivity activity) {
        try {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(friendsPermission));
        } catch (Exception ex) {
            Log.e(logTag, ex.getLocalizedMessage());
        }
    }

    /**
     * A missing token counts as no friends permission.
     */
    private void onAccessTokenReady(AccessToken token) {
        if (token == null || !token.getPermissions().contains(friendsPermission)) {
            facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
        } else {
            facebookStatus = FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
        }

        notifyFacebookStatusChanged();
    }

    @Override
    public void onUserConnected(Context context) {
        onAccessTokenReady(AccessToken.getCurrentAccessToken());
    }

    @Override
    public void onUserDisconnected(Context context) {
        facebookStatus = FacebookFriendsFinderStatus.USER_DISCONNECTED;
        notifyFacebookStatusChanged();
    }

    @Override
    public void onUserNotConnected(Context context) {
        facebookStatus = FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
        notifyFacebookStatusChanged();
    }

    /**
     * Walks a copy so that a listener may add or remove listeners while being told.
     */
    private void notifyFacebookStatusChanged() {
        for (FriendFinderManagerListener listener : new ArrayList<>(listeners)) {
            listener.onFacebookUserFriendPermissionChanged(facebookStatus);
        }
    }

    public List<Friend> getFriends() {
        return friends;
    }

    /**
     * Listeners get the manager's own list object, which the next onFriendListRecieved clears and
     * refills.
     */
    private void notifyFriendsListUpdated() {
        for (FriendFinderManagerListener listener : listeners) {
            listener.onFriendsListUpdated(friends);
        }
    }

    private void notifyFriendsListUpdateError(int statusCode) {
        for (FriendFinderManagerListener listener : listeners) {
            listener.onFriendsListUpdateError(statusCode);
        }
    }

    /**
     * Dates from the friend finder config decide first; only when they give an Unknown period does
     * the general event period decide.
     */
    public Boolean isFriendFinderInActivePeriod () {
        GOConfigManager mng = GOConfigManager.from(context);
        Date start = GCSQLiteUtils.dateFromSQLiteDate(mng.getString("friendfinder_date_start"));
        Date end = GCSQLiteUtils.dateFromSQLiteDate(mng.getString("friendfinder_date_end"));
        Constants.GOSchedulePeriod specificCurrentPeriod = mng.getGenericCurrentPeriod(start, end, 0, 0);
        if (specificCurrentPeriod != Constants.GOSchedulePeriod.Unknown) {
            return specificCurrentPeriod == Constants.GOSchedulePeriod.During;
        }

        return mng.getCurrentPeriod() == Constants.GOSchedulePeriod.During;
    }

    public Boolean isFriendSharingActivated () {
        return preferences.getBoolean(GOUtils.getFriendsFinderSharingActivated(), false);
    }

    /**
     * The choice is saved first, so isFriendSharingActivated and hasUsagePrerequisites see it at
     * once.
     */
    public void setPositionSharing(Boolean activated) {
        preferences.edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), activated).apply();

        // Turning sharing off removes the server position and stops coarse updates; setting OFF
        // makes onFineLocation drop any fix from a pending burst.
        if (!activated) {
            Log.d(logTag, "position sharing disabled");

            deleteUserLocation();

            if (locationMode == LocationMode.COARSE) {
                stopCoarseMonitoring();
            }

            locationMode = LocationMode.OFF;
        } else if (GOMapManager.from(context).hasMapWithFriendFinder() &&
                   isFriendFinderInActivePeriod() &&
                   hasUsagePrerequisites()) {
            getFriendsList();
            startMonitoringLocationIfNeeded();
        }
    }

    /**
     * Request type 0 asks the service for the friends list, and is sent only during the active
     * period.
     */
    public void getFriendsList() {
        if (isFriendFinderInActivePeriod()) {
            Intent retrieveFriendsListIntent = new Intent(context, FriendsFinderService.class);
            retrieveFriendsListIntent.putExtra("ff_request_type", 0);
            context.startService(retrieveFriendsListIntent);
        }
    }

    /**
     * Request type 1 sends the given coordinates; unlike the friends fetch, there is no
     * active-period check here.
     */
    public void postUserLocation(Location location) {
        Intent postLocationIntent = new Intent(context, FriendsFinderService.class);
        postLocationIntent.putExtra("ff_request_user_latitude", location.getLatitude());
        postLocationIntent.putExtra("ff_request_user_longitude", location.getLongitude());
        postLocationIntent.putExtra("ff_request_type", 1);
        context.startService(postLocationIntent);
    }

    /**
     * Request type 2 asks the service to delete the user's position.
     */
    public void deleteUserLocation() {
        Intent deleteLocationIntent = new Intent(context, FriendsFinderService.class);
        deleteLocationIntent.putExtra("ff_request_type", 2);
        context.startService(deleteLocationIntent);
        Log.d(logTag, "deleting user location");
    }

    /**
     * Each key of the JSON is a friend id whose object gives latitude, longitude, name, picture
     * and last_location_update; a missing field throws JSONException after the list was cleared
     * and before listeners are told.
     */
    public void onFriendListRecieved(JSONObject json) throws JSONException {
        friends.clear();

        Iterator<String> it = json.keys();
        // The metric carries the total key count, before the 150 check and parse failures reduce
        // it.
        GOMetricsManager.from(context).sendEvent("feature_friends_finder", "update_friends_infos", String.valueOf(json.length()), null);

        int i = 0;
        while(it.hasNext()) {
            String friendId = it.next();
            JSONObject friendJson = json.getJSONObject(friendId);
            LatLng location = new LatLng(friendJson.getDouble("latitude"), friendJson.getDouble("longitude"));

            // Timestamps are read as GMT in the form yyyy-MM-dd'T'HH:mm:ss.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en_US_POSIX"));
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            // A friend whose timestamp won't parse is skipped, but still counts toward the limit
            // below.
            try {
                Date date = dateFormat.parse(friendJson.getString("last_location_update"));
                Friend friend = new Friend(friendId, friendJson.getString("name"), friendJson.getString("picture"), null, location, date, null);
                friends.add(friend);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The check runs after each entry, so the loop stops after the entry at i = 151; that
            // is at most 152 entries.
            if (i > 150) {
                break;
            }
            i++;
        }

        notifyFriendsListUpdated();
    }

    /**
     * Keeps only the highest count seen; with 3 stored, a call with 2 is ignored, while 7 is saved
     * and sent as a user property.
     */
    public void updateMaxFriendOnMap(int maxFriendsOnMap) {
        if (maxFriendsOnMap > this.maxFriendsOnMap) {

            this.maxFriendsOnMap = maxFriendsOnMap;
            preferences.edit().putInt(GOUtils.getFriendsFinderMaxFiendsOnMapKey(), maxFriendsOnMap).apply();

            GOMetricsManager.from(context).setUserProperty("max_friends_visible", String.valueOf(maxFriendsOnMap));
        }
    }

    public void onFriendListUpdateError(int statusCode) {
        notifyFriendsListUpdateError(statusCode);
    }

    /**
     * Only the cached regions are reset here; the next lookup rebuilds them from the current maps.
     */
    @Override
    public void flush(Context context) {
        trackedRegions = null;
    }

    /**
     * Goes through the shared instance, which is this same manager once it exists.
     */
    public class CoarseLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            FriendsFinderManager.from(FriendsFinderManager.this.context).onCoarseLocation(location);
        }
    }

    public class FineLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            FriendsFinderManager.from(FriendsFinderManager.this.context).onFineLocation(location);
        }
    }

    /**
     * Registered in initialize and kept for as long as the manager exists.
     */
    private class ProvidersChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action. The check just guards the listener
            // fan-out, over a copy: a listener may move the onboarding on, which adds and removes
            // listeners.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                for (Iterator it = new ArrayList<>(listeners).iterator(); it.hasNext();) {
                    FriendFinderManagerListener listener = (FriendFinderManagerListener) it.next();
                    listener.onLocationProviderChanged();
                }
            }
        }
    }

    /**
     * Keeps the friend finder onboarding stage as an int under one preferences key; a stored 0 or
     * unknown id means no stage has been picked yet.
     */
    public static class OnBoardingManager {
        public static enum Stage {
            COMPLETED(1),
            LOCATION_ACTIVATION(2),
            FACEBOOK_LOGIN(3),
            SHARING_ACTIVATION(4);

            public final int id;

            Stage(int id) {
                this.id = id;
            }

            /**
             * Any id other than 1 to 4 gives null, which currentStage treats as no stage chosen
             * yet.
             */
            public static Stage stageForId(int id) {
                switch (id) {
                    case 1:
                        return COMPLETED;
                    case 2:
                        return LOCATION_ACTIVATION;
                    case 3:
                        return FACEBOOK_LOGIN;
                    case 4:
                        return SHARING_ACTIVATION;
                    default:
                        return null;
                }
            }

            /**
             * COMPLETED has no step, so callers get null for it.
             */
            public static OnBoardingStepFragment getFragmentForStage(Stage stage) {
                switch (stage) {
                    case COMPLETED:
                        return null;
                    case FACEBOOK_LOGIN:
                        return new FriendsFinderFacebookOnBoardingStepFragment();
                    case SHARING_ACTIVATION:
                        return new FriendsFinderSharingActivationOnBoardingStepFragment();
                    case LOCATION_ACTIVATION:
                        return new FriendsFinderLocationOnboardingStepFragment(null);
                    default:
                        return null;
                }
            }
        }

        /**
         * Location activation leads to the Facebook login, the Facebook login leads to sharing
         * activation, and any other stage leads to COMPLETED, which is also stored.
         */
        private static Stage advanceStage(Stage currentStage, Context context) {
            SharedPreferences preferences = new SecureSharedPreferences("goevent", context);

            switch(currentStage) {
                case FACEBOOK_LOGIN:
                    preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.LOCATION_ACTIVATION.id).apply();
                    return Stage.SHARING_ACTIVATION;
                case LOCATION_ACTIVATION:
                    preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id).apply();
                    return Stage.FACEBOOK_LOGIN;
                default:
                    preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id).apply();
                    return Stage.COMPLETED;
            }
        }

        /**
         * With no stored stage it picks the first that is still needed, in the order location,
         * Facebook, sharing, and stores it; a stored stage is returned as it is.
         */
        public static Stage currentStage(Context context) {
            SharedPreferences preferences = new SecureSharedPreferences("goevent", context);
            Stage currentStage = Stage.stageForId(preferences.getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0));

            FriendsFinderManager ffManager = FriendsFinderManager.from(context);

            if (currentStage == null) {
                // Location activation is skipped when the user has asked never to be asked again,
                // even if location is still off.
                if (!ffManager.isLocationProvidersEnabledAndPermissionGranted() && !preferences.getBoolean(GOUtils.getLocationNeverAskAgain(), false)) {
                    preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.LOCATION_ACTIVATION.id).apply();
                    return Stage.LOCATION_ACTIVATION;
                } else if (ffManager.getFacebookFriendsFinderStatus() != FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) {
                    preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id).apply();
                    return Stage.FACEBOOK_LOGIN;
                } else {
                    preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.SHARING_ACTIVATION.id).apply();
                    return Stage.SHARING_ACTIVATION;
                }
            }

            return currentStage;
        }

        /**
         * Reads the stored stage, works out the one after it and stores that.
         */
        public static Stage nextOnBoardingStage(Context context) {
            SharedPreferences preferences = new SecureSharedPreferences("goevent", context);

            Stage currentStage = Stage.stageForId(preferences.getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0));

            Stage stageAfterCurrentStage = advanceStage(currentStage, context);

            // Written after advanceStage, so the stored value is the returned stage, even where
            // advanceStage wrote a different id.
            preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), stageAfterCurrentStage.id).apply();

            return stageAfterCurrentStage;
        }

        /**
         * Marks onboarding as done whatever stage it was at.
         */
        public static void complete(Context context) {
            SharedPreferences preferences = new SecureSharedPreferences("goevent", context);
            preferences.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id).apply();
        }
    }
}
