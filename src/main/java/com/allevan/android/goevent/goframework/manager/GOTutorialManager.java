package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.EnumSet;

/**
 * Remembers which tutorials the user has already seen (pref tutorial_displayed_<type>).
 */
public class GOTutorialManager implements GOManager {

    public enum Type {
        Schedule,
        Map,
        Favorites,
        Discover
    }

    private static GOTutorialManager instance = null;

    private final SharedPreferences preferences;
    private final EnumSet<Type> displayed = EnumSet.noneOf(Type.class);

    private GOTutorialManager(Context context) {
        preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, context.getApplicationContext());
        load();
    }

    public static GOTutorialManager from(Context context) {
        if (instance == null) {
            instance = new GOTutorialManager(context);
        }
        return instance;
    }

    private synchronized void load() {
        displayed.clear();
        for (Type type : Type.values()) {
            if (preferences.getBoolean(GOUtils.getTutorialKey(type), false)) {
                displayed.add(type);
            }
        }
    }

    public synchronized boolean isTutorialDisplayed(Type type) {
        return displayed.contains(type);
    }

    public synchronized void setTutorialDisplayed(Type type) {
        displayed.add(type);
        preferences.edit().putBoolean(GOUtils.getTutorialKey(type), true).apply();
    }

    @Override
    public void flush(Context context) {
        load();
    }
}
