/*
 * A singleton with no state that only names, through Type, the screens with a tutorial. flush is
 * empty because nothing is cached.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * The tutorials of the app (pref tutorial_displayed_<type>, GOUtils.getTutorialKey).
 */
public class GOTutorialManager implements GOManager {

    public enum Type {
        Schedule,
        Map,
        Favorites,
        Discover
    }

    private static GOTutorialManager instance = null;

    public static GOTutorialManager from(Context context) {
        if (instance == null) {
            instance = new GOTutorialManager();
        }
        return instance;
    }

    @Override
    public void flush(Context context) {
    }
}
