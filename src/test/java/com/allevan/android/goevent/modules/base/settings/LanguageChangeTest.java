/*
 * Walks the language change end to end on a real home activity and a real settings screen. The
 * test records the home's first screen and changes a data value behind the managers' backs. It
 * then fires the settings list's preference listener the way the encrypted store would. Last, it
 * checks the new locale, the reloaded value, the restart intent and the rebuilt home screen. The
 * order matters: the home must already exist when the restart intent is delivered to it.
 */
package com.allevan.android.goevent.modules.base.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.HomeActivityFixtures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/**
 * Choosing the language in Settings sets the locale, reloads the data in the new language and
 * restarts the home activity on a fresh task, which rebuilds its screen.
 */
@RunWith(AppTestRunner.class)
public class LanguageChangeTest {

    /**
     * Starts the local back end once for the whole class, before any activity is built.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        HomeActivityFixtures.startBackEnd();
    }

    @Test
    public void choosingTheLanguageReloadsAndRestartsTheHome() {
        // Both run before the home is built, so it starts from updated data with onboarding done.
        HomeActivityFixtures.firstUpdate();
        HomeActivityFixtures.finishOnboarding();
        ActivityController<MainMobileActivity> home = Robolectric.buildActivity(MainMobileActivity.class).setup();
        // Idling the main looper runs the work posted during setup, so the fragment in
        // R.id.fragment exists when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment firstScreen = home.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only "fr" is configured, so the list stays disabled.
        assertFalse(list.findPreference(settings.getString(R.string.pref_language)).isEnabled());

        // A setting of the data is seen only once the managers reload.
        GOSQLiteProvider.getInstance(settings).getDatabase().execSQL("INSERT INTO AppConfiguration VALUES ('web_deployed', '1')");
        // Still null right after the insert, so the manager serves a value it loaded earlier;
        // reading 1 later therefore shows that a reload happened.
        assertNull(GOConfigManager.from(settings).getString("web_deployed"));
        // Starts from US so that French afterwards can only come from the listener.
        Locale.setDefault(Locale.US);

        // The list's change listener, as the encrypted store calls it for the language key.
        SecureSharedPreferences prefs = HomeActivityFixtures.prefs();
        // The key is passed encrypted because that is the form in which the listener receives keys
        // from the store.
        list.onSharedPreferenceChanged(prefs, prefs.encryptKey(settings.getString(R.string.pref_language)));

        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("1", GOConfigManager.from(settings).getString("web_deployed"));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainMobileActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with both flags checks that each one is set, whatever other flags the intent
        // also carries.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, restart.getFlags() & task);
        assertTrue(settings.isFinishing());

        // The running home (singleTask) receives it and shows its home screen anew.
        home.newIntent(restart);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = home.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // A different instance of the same fragment class shows that the screen was rebuilt, not
        // kept.
        assertNotSame(firstScreen, screen);
        assertSame(firstScreen.getClass(), screen.getClass());
    }
}
