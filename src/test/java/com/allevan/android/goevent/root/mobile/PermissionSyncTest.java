/*
 * Prepares a stored Facebook profile and a registered messaging state, starts the home activity,
 * and reads the store's RootState. It checks that the permissions and profile were copied into the
 * store and that the matching flags were written to the prefs. Then it grants location and turns
 * Bluetooth on between a pause and a resume, and checks that the store and prefs follow. Finally
 * it stops the activity, which writes the store to the prefs and sends it, clearing its dirty
 * mark.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.testutil.AppDataFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.store.RootState;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.allevan.android.goevent.modules.store.substate.Bluetooth;
import com.allevan.android.goevent.modules.store.substate.Camera;
import com.allevan.android.goevent.modules.store.substate.Location;
import com.allevan.android.goevent.testutil.HomeActivityFixtures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * After start-up and on each resume the home activity copies the permissions and the Facebook
 * profile into the store, records what was reported in the prefs, and saves the store on stop.
 */
@RunWith(AppTestRunner.class)
public class PermissionSyncTest {

    @BeforeClass
    public static void startBackEnd() throws Exception {
        HomeActivityFixtures.startBackEnd();
    }

    @Test
    public void permissionsAndProfileReachTheStore() throws Exception {
        HomeActivityFixtures.firstUpdate();
        HomeActivityFixtures.finishOnboarding();
        // These Facebook prefs supply the gender and age range the store copies into its info
        // state.
        new SecureSharedPreferences(GOUtils.getFacebookPrefId(), HomeActivityFixtures.app()).edit()
                .putString("user_gender", "female").putString("user_age_range", "25-34").commit();
        // Marks messaging as registered with language 0 before the activity starts; after that the
        // store is expected to report the notification permission as granted.
        MessagingRegistrationHelper.getPreferences(HomeActivityFixtures.app()).edit()
                .putInt(GOUtils.getMessagingRegistrationStateKey(), MessagingRegistrationHelper.STATE_REGISTERED)
                .putInt(GOUtils.getMessagingRegistrationLangKey(), 0).commit();

        // setup runs create, start and resume, so the first sync has happened when it returns;
        // idling runs the work it posted.
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RootState state = StoreManager.Companion.from(HomeActivityFixtures.app()).getStore().getState();
        // No permission has been granted yet and the shadow adapter starts off, hence DENIED and
        // OFF.
        assertEquals(Location.DENIED, state.getSettingsState().getLocationPermission());
        assertTrue(state.getSettingsState().getNotificationPermission());
        assertEquals(Camera.DENIED, state.getSettingsState().getCameraPermission());
        assertEquals(Bluetooth.OFF, state.getSettingsState().getBluetoothPermission());
        assertEquals("female", state.getInfoState().getGender());
        assertEquals("25-34", state.getInfoState().getAgeRange());
        SecureSharedPreferences prefs = HomeActivityFixtures.prefs();
        // Each getBoolean default is the opposite of the expected value, so a pass proves the key
        // was written.
        assertTrue(prefs.getBoolean(GOUtils.getLocationIsSetKey(), false));
        assertFalse(prefs.getBoolean(GOUtils.getLocationPermissionKey(), true));
        assertTrue(prefs.getBoolean(GOUtils.getNotificationPermissionKey(), false));

        // The user grants location and switches Bluetooth on, then comes back to the app.
        shadowOf(HomeActivityFixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller.pause().resume();
        state = StoreManager.Companion.from(HomeActivityFixtures.app()).getStore().getState();
        // A granted fine location permission shows up in the store as ALWAYS.
        assertEquals(Location.ALWAYS, state.getSettingsState().getLocationPermission());
        assertEquals(Bluetooth.ON, state.getSettingsState().getBluetoothPermission());
        assertTrue(prefs.getBoolean(GOUtils.getLocationPermissionKey(), false));
        assertTrue(prefs.getBoolean(GOUtils.getBluetoothActivatedKey(), false));
        // A resume with nothing changed keeps the mark of the unsent change.
        controller.pause().resume();
        // The change from the previous resume is not yet sent, so the settings stay dirty.
        assertTrue(StoreManager.Companion.from(HomeActivityFixtures.app()).getStore().getState().getSettingsState().isDirty());

        // Stopping the activity saves the store and sends it, which cleans the marks.
        controller.pause().stop();
        // The saved RootState is stored as JSON under the root state key; the empty default would
        // fail contains.
        assertTrue(prefs.getString(GOUtils.getRootStateKey(), "").contains("\"locationPermission\":\"ALWAYS\""));
        // Sending finishes on the main looper after background work. idleUntil waits up to 10000
        // ms without failing, so the assertion after it is what fails on a timeout.
        idleUntil(() -> !StoreManager.Companion.from(HomeActivityFixtures.app()).getStore().getState().getSettingsState().isDirty(), 10000);
        assertFalse(StoreManager.Companion.from(HomeActivityFixtures.app()).getStore().getState().getSettingsState().isDirty());
    }
}
