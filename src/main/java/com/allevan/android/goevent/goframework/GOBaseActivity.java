package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.goframework.manager.GOManager;

/**
 * An activity hosting GOFragments: it gives them the managers by service name and swaps the
 * fragment it shows.
 */
public interface GOBaseActivity {

    /**
     * @return the manager registered under name ("audio", "update", "location", "account"), null
     * for an unknown name.
     */
    GOManager getGoeventService(String name);

    /**
     * Replaces the shown fragment with a new instance of fragmentClass with the given arguments.
     *
     * @return the new fragment, null when it could not be created.
     */
    Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args);
}
