package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Home screens of the app (table MobileHomeScreen(date_start, feature_url)): each row names the
 * feature shown at start-up from its date on.
 */
public class GOMobileHomeScreenManager implements GOManager {

    private static GOMobileHomeScreenManager instance = null;

    private final Context context;
    private List<HomeScreen> homeScreens;

    private static class HomeScreen {
        final Date dateStart;
        final String featureUrl;

        HomeScreen(Date dateStart, String featureUrl) {
            this.dateStart = dateStart;
            this.featureUrl = featureUrl;
        }
    }

    private GOMobileHomeScreenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GOMobileHomeScreenManager from(Context context) {
        if (instance == null) {
            instance = new GOMobileHomeScreenManager(context);
        }
        return instance;
    }

    private synchronized List<HomeScreen> getHomeScreens() {
        if (homeScreens == null) {
            homeScreens = new ArrayList<>();
            Cursor c = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.HOME_SCREENS_REQUEST, null);
            try {
                while (c.moveToNext()) {
                    Date dateStart = GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(0));
                    String featureUrl = c.getString(1);
                    if (dateStart != null && featureUrl != null) {
                        homeScreens.add(new HomeScreen(dateStart, featureUrl));
                    }
                }
            } finally {
                c.close();
            }
        }
        return homeScreens;
    }

    /**
     * Feature of the home screen with the latest start date not after now; before the first start
     * date, the earliest home screen. Null when the table is empty.
     */
    public String getCurrentHomeFeature(Date now) {
        HomeScreen current = null;
        HomeScreen earliest = null;
        for (HomeScreen homeScreen : getHomeScreens()) {
            if (!homeScreen.dateStart.after(now) && (current == null || homeScreen.dateStart.after(current.dateStart))) {
                current = homeScreen;
            }
            if (earliest == null || homeScreen.dateStart.before(earliest.dateStart)) {
                earliest = homeScreen;
            }
        }
        if (current == null) {
            current = earliest;
        }
        return current != null ? current.featureUrl : null;
    }

    @Override
    public synchronized void flush(Context context) {
        homeScreens = null;
    }
}
