/*
 * Sets up the process on start. It compares the stored version code with the installed one, wiping
 * databases on a fresh install and cached resources on an upgrade, keeps a persistent random user
 * id, and builds the list of framework managers. It then clears the user session and registers for
 * push messaging. After an upgrade it stores the new version and resets alerts. It tags crash
 * reports and hooks the notification manager into the activity lifecycle. flushManagers walks the
 * managers list, and the memory callbacks forward to the image manager.
 */
package com.allevan.android.goevent.root;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.allevan.android.goevent.goframework.firebase.messaging.GOMessagingRegistrationService;
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOResourceManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOTutorialManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.FeedDatabase;
import com.allevan.android.goevent.goframework.provider.MultimediaDatabase;
import com.allevan.android.goevent.goframework.provider.UserDataDatabase;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.quantcast.measurement.service.QuantcastClient;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Base application
 */
public class GoeventApplication extends MultiDexApplication {

    /**
     * Log Tag.
     */
    private static final String TAG = GoeventApplication.class.getSimpleName();

    /**
     * Manager list
     */
    private ArrayList<GOManager> managers = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences securePrefs = new SecureSharedPreferences("goevent", this);

        // Reinit managers if app version changed.
        int appVersionCode = GOAppInfo.INSTANCE.getApplicationVersionCode(this, 0);
        // -1 marks a first run. For example, stored 41 and installed 42 means updated but not new;
        // with nothing stored, both flags are true whenever the installed code is 0 or more.
        int prevAppVersionCode = securePrefs.getInt(GOUtils.getApplicationVersionKey(), -1);
        boolean appUpdated = (prevAppVersionCode < appVersionCode);
        boolean appNew = (prevAppVersionCode == -1);

        String gcUserId = securePrefs.getString(GOUtils.getGcUserIdKey(), "");

        if (PartnerManager.Companion.getInstance().isLnePartner()) {
            QuantcastClient.startQuantcast(this, "YOUR_QUANTCAST_API_KEY", gcUserId, null);
        }

        Fabric.with(this, new Crashlytics());

        // On a first run the feed, multimedia and user-data databases are deleted before the
        // managers are created.
        if (appNew) {
            FeedDatabase.delete(this);
            MultimediaDatabase.delete(this);
            UserDataDatabase.delete(this);
        }

        // Managers
        managers.clear();

        // The locale manager is added before the upgrade cleanup; list order is the order
        // flushManagers uses.
        managers.add(GOLocaleManager.Companion.from(this));
        if (appUpdated) {
            // After an upgrade, downloaded resources and the SQLite provider data are deleted and
            // the images version is reset to the bundled one.
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getResourcesPath(this)));
            GOSQLiteProvider.getInstance(this).delete();
            GOUpdateService.initialiseImagesVersionToBundleVersion(this);

            // Clean old registration data stored into shared preferences
            new SecureSharedPreferences(GOUtils.getMessagingPrefs(), this).edit().clear().apply();
        }
        // Runs on every start, not only after upgrades.
        GOSQLiteProvider.getInstance(this).deleteDeprecatedDatabases();

        // The id is generated once and reused on later starts; setupCrashlytics reads it back from
        // the same preferences file.
        if (TextUtils.isEmpty(gcUserId)) {
            gcUserId = UUID.randomUUID().toString();

            securePrefs.edit().putString(GOUtils.getGcUserIdKey(), gcUserId).apply();
        }

        managers.add(GOResourceManager.from(this));

        managers.add(GOMetricsManager.from(this));

        managers.add(GOConfigManager.from(this));

        managers.add(GOImageManager.from(this));
        managers.add(GOTextManager.from(this));

        managers.add(GOFavoriteManager.from(this));
        managers.add(GOUpdateManager.from(this));
        managers.add(GOAlertManager.from(this));

        managers.add(GOAudioManager.from(this));

        managers.add(GOMobileHomeScreenManager.from(this));

        managers.add(GOMapManager.from(this));
        managers.add(GOTutorialManager.from(this));

        managers.add(GODateManager.from(this));

        managers.add(GOAdManager.Companion.from(this));

        managers.add(GOAccountManager.from(this));

        managers.add(GOTagManager.from(this));

        managers.add(GOLocationManager.from(this));

        managers.add(GOColorManager.from(this));

        managers.add(FriendsFinderManager.from(this));

        managers.add(GOBeaconManager.from(this));
        managers.add(GOColocatorManager.from(this));
        managers.add(GORatingManager.from(this));

        managers.add(FanJourneyManager.Companion.from(this));

        // Reset session
        GOUserSession.clear();

        // Called after an upgrade has already cleared the messaging preferences.
        initMessaging();

        // The version is stored only after all cleanup and manager setup, so if start-up dies
        // before this point, the upgrade path runs again on the next launch.
        if (appUpdated) {
            // Store the current version code
            securePrefs.edit().putInt(GOUtils.getApplicationVersionKey(), appVersionCode).apply();
            // Ask to set all alerts
            GOAlertManager.from(this).resetAll();
        }

        // Placed after the user id is saved, so the crash identifier can be read from preferences.
        setupCrashlytics();

        // Notification manager listens to the activity lifecycle
        registerActivityLifecycleCallbacks(GONotificationManager.Companion.getInstance(this));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so this stop-and-dispatch is not a dependable shutdown step.
        GOColocatorManager.from(this).stop();
        GOMetricsManager.from(this).dispatchMetrics();
        super.onTerminate();
    }

    //-------------------------------------------------------------------------
    // Public methods

    /**
     * Home activity class, can be overridden in specific applications.
     */
    public Class<?> getHomeActivityClass(){
        // Subclasses return their own home activity; this default is the mobile one.
        return MainMobileActivity.class;
    }

    public void setupCrashlytics() {
        // Each value is attached to later crash reports; the id falls back to an empty string when
        // none was stored.
        Crashlytics.setUserIdentifier(new SecureSharedPreferences("goevent", this).getString(GOUtils.getGcUserIdKey(), ""));
        Crashlytics.setString("Project Name", GOAppInfo.INSTANCE.getProjectName(getApplicationContext()));
        Crashlytics.setString("Application Version", GOAppInfo.INSTANCE.getProjectVersionName(getApplicationContext()));
        Crashlytics.setString("Goevent Version", GOAppInfo.INSTANCE.getProductVersionName());
        Crashlytics.setString("Schedule Version", GOAppInfo.INSTANCE.getScheduleVersion(getApplicationContext()));
        Crashlytics.setString("Image Version", GOAppInfo.INSTANCE.getImagesVersion(getApplicationContext()));
        Crashlytics.setString("Map Version", GOAppInfo.INSTANCE.getMapVersion(getApplicationContext()));
        Crashlytics.setString("Language", GOLocaleManager.Companion.from(getApplicationContext()).getLanguageStringCode());
    }

    public void flushManagers() {
        // Flushes in the order the managers were added in onCreate; before onCreate the list is
        // empty and nothing happens.
        for (GOManager manager : managers) {
            manager.flush(this);
        }
    }

    public void initMessaging() {
        final String senderId = "YOUR_MESSAGING_SENDER_ID";

        // Skipped when the sender id is empty or notifications are turned off; the preference
        // defaults to on.
        if (!TextUtils.isEmpty(senderId) && new SecureSharedPreferences("goevent", this).getBoolean(GOUtils.getNotification(), true)) {
            // reset notification schedule retries if any
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Pending retries are cancelled by rebuilding matching PendingIntents with request
            // code 0. Intent extras play no part in PendingIntent matching, so the empty token
            // here does not affect which scheduled register retry is found.
            alarmManager.cancel(PendingIntent.getService(this,
                    0,
                    GOMessagingRegistrationService.Companion.newRegisterIntent(getApplicationContext(), ""),
                    0));
            alarmManager.cancel(PendingIntent.getService(this,
                    0,
                    GOMessagingRegistrationService.Companion.newUnregisterIntent(getApplicationContext()),
                    0));

            // Registration starts only when this app is not already registered for the current
            // language and a token is available; getToken can return null before Firebase has one,
            // which isEmpty covers.
            if (!MessagingRegistrationHelper.isRegistered(this, GOLocaleManager.Companion.from(this).getLanguage())) {
                String token = FirebaseInstanceId.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    startService(GOMessagingRegistrationService.Companion.newRegisterIntent(this, token));
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks forward to the image manager; onTrimMemory passes the level
        // through unchanged.
        GOImageManager.from(getApplicationContext()).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GOImageManager.from(getApplicationContext()).trimMemory(level);
    }
}
