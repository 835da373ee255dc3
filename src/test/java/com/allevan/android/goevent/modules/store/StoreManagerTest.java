/*
 * Exercises the app's rekotlin Store, taken from the StoreManager singleton, against a local
 * BackendServer opened once for the class. The server's base URL is set as the goevent.server
 * system property before any app code runs. The single test walks through favourite changes made
 * via GOFavoriteManager, direct actions, the dirty marks that decide what the RootState serializer
 * writes, persist() and its upload, and finally a reset of the singleton so the saved state is
 * read back.
 */
package com.allevan.android.goevent.modules.store;

import static com.allevan.android.goevent.testutil.AppDataFixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.BuildConfig;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.store.substate.Location;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.allevan.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.rekotlin.Store;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The store's reducers as the app feeds them (favourites, settings), the sync of changed
 * sub-states only, sent to the user-state API, and the state saved by persist() and read back by
 * the next StoreManager.
 */
@RunWith(AppTestRunner.class)
public class StoreManagerTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackEnd() throws IOException {
        server = BackendServer.open(new File("stubs/backend/data"), 0);
        System.setProperty("goevent.server", server.getBaseUrl());
    }

    @Test
    public void favouritesAndSettingsGoThroughTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store<RootState> store = StoreManager.Companion.from(app).getStore();
        assertEquals("9.0.0", store.getState().getInfoState().getVersionName());

        // Favourites of type 1 (show) and 2 (artist) go to the store; an event (0) does not.
        GOFavoriteManager.Companion.from(app).edit()
                .addBaseObject("Mira Sol", 2, 5).addBaseObject("Concert", 1, 7).addBaseObject("Débat", 0, 3).commit();
        // The store already reflects the commit when the next line runs, with no idling in
        // between, so GOFavoriteManager's commit reaches the store before it returns.
        assertEquals(Collections.singleton(5), store.getState().getFavoritesState().getFavoriteArtists());
        assertEquals(Collections.singleton(7), store.getState().getFavoritesState().getFavoriteShows());

        // Only changed sub-states are written for the sync, until CleanSyncable.
        Gson gson = new GsonBuilder().registerTypeAdapter(RootState.class, RootStateKtKt.getRootStateSerializer()).create();
        // The serializer writes favorite_artists as [5], while language is absent because nothing
        // has changed it yet.
        JsonObject json = gson.toJsonTree(store.getState()).getAsJsonObject();
        assertEquals("[5]", json.get("favorite_artists").toString());
        assertFalse(json.has("language"));
        store.dispatch(new CleanSyncable());
        // After CleanSyncable no sub-state is marked, so the serializer writes an empty object.
        assertEquals("{}", gson.toJson(store.getState()));

        // Only one language is configured: index 1 is refused and the state is kept.
        RootState cleaned = store.getState();
        try {
            store.dispatch(new UpdateLanguage(1));
            fail("language 1 does not exist");
        } catch (IndexOutOfBoundsException expected) {
        }
        // assertSame checks identity: the reducer's exception leaves the very same state object in
        // place, not a partly updated copy.
        assertSame(cleaned, store.getState());

        GOFavoriteManager.Companion.from(app).edit().removeBaseObject("Mira Sol", 2, 5).commit();
        // Removing artist 5 and setting the location permission mark the favourites and settings
        // as changed again; the info state is never touched.
        store.dispatch(new UpdateLocationPermission(Location.ALWAYS));
        // The same actions again change nothing and keep the marks.
        store.dispatch(new AddFavorite(31, 2));
        store.dispatch(new AddFavorite(31, 2));
        store.dispatch(new UpdateLocationPermission(Location.ALWAYS));
        // After the removal and two identical adds, the artist set is exactly {31}.
        assertEquals(Collections.singleton(31), store.getState().getFavoritesState().getFavoriteArtists());
        assertTrue(store.getState().getFavoritesState().isDirty());
        assertTrue(store.getState().getSettingsState().isDirty());
        assertFalse(store.getState().getInfoState().isDirty());

        // Saved when the home activity stops and sent to the user-state API, which cleans the marks.
        StoreManager.Companion.from(app).persist();
        // persist() finishes its upload asynchronously, so the test waits, with a limit of 10000,
        // until the settings mark is cleared.
        idleUntil(() -> !store.getState().getSettingsState().isDirty(), 10000);
        assertEquals("{}", gson.toJson(store.getState()));
        // The server stores the uploaded state per application id and the user id kept under the
        // GC user id key.
        JsonObject sent = server.getAccounts().getUserState(BuildConfig.APPLICATION_ID,
                new SecureSharedPreferences(GOUtils.SHARED_PREFS, app).getString(GOUtils.getGcUserIdKey(), null));
        assertEquals("[31]", sent.get("favorite_artists").toString());
        assertEquals("always", sent.get("location_permission").getAsString());
        // app_version is missing because the info state was not marked when persist() ran.
        assertFalse(sent.has("app_version"));

        // A new process starts from the saved state.
        Field instance = StoreManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RootState restored = StoreManager.Companion.from(app).getStore().getState();
        // Equality with the current state covers every sub-state, including show 7, which was
        // favourited at the start and never removed.
        assertEquals(store.getState(), restored);
        assertEquals(Location.ALWAYS, restored.getSettingsState().getLocationPermission());
        assertEquals(Collections.singleton(7), restored.getFavoritesState().getFavoriteShows());
    }
}
