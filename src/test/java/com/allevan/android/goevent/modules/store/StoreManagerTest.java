package com.allevan.android.goevent.modules.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.modules.store.substate.Location;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.rekotlin.Store;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * J09: the store's reducers as the app feeds them (favourites, settings), the sync of changed
 * sub-states only, and the state saved by persist() and read back by the next StoreManager.
 */
@RunWith(AppTestRunner.class)
public class StoreManagerTest {

    @Test
    public void favouritesAndSettingsGoThroughTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store<RootState> store = StoreManager.Companion.from(app).getStore();
        assertEquals("9.0.0", store.getState().getInfoState().getVersionName());

        // Favourites of type 1 (show) and 2 (artist) go to the store; an event (0) does not.
        GOFavoriteManager.Companion.from(app).edit()
                .addBaseObject("Mira Sol", 2, 5).addBaseObject("Concert", 1, 7).addBaseObject("Débat", 0, 3).commit();
        assertEquals(Collections.singleton(5), store.getState().getFavoritesState().getFavoriteArtists());
        assertEquals(Collections.singleton(7), store.getState().getFavoritesState().getFavoriteShows());

        // Only changed sub-states are written for the sync, until CleanSyncable.
        Gson gson = new GsonBuilder().registerTypeAdapter(RootState.class, RootStateKtKt.getRootStateSerializer()).create();
        JsonObject json = gson.toJsonTree(store.getState()).getAsJsonObject();
        assertEquals("[5]", json.get("favorite_artists").toString());
        assertFalse(json.has("language"));
        store.dispatch(new CleanSyncable());
        assertEquals("{}", gson.toJson(store.getState()));

        // Only one language is configured: index 1 is refused and the state is kept.
        RootState cleaned = store.getState();
        try {
            store.dispatch(new UpdateLanguage(1));
            fail("language 1 does not exist");
        } catch (IndexOutOfBoundsException expected) {
        }
        assertSame(cleaned, store.getState());

        GOFavoriteManager.Companion.from(app).edit().removeBaseObject("Mira Sol", 2, 5).commit();
        store.dispatch(new UpdateLocationPermission(Location.ALWAYS));
        assertTrue(store.getState().getFavoritesState().getFavoriteArtists().isEmpty());
        assertTrue(store.getState().getSettingsState().isDirty());
        assertFalse(store.getState().getInfoState().isDirty());

        // Saved when the home activity stops; a new process starts from the saved state.
        StoreManager.Companion.from(app).persist();
        Field instance = StoreManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RootState restored = StoreManager.Companion.from(app).getStore().getState();
        assertEquals(store.getState(), restored);
        assertEquals(Location.ALWAYS, restored.getSettingsState().getLocationPermission());
        assertEquals(Collections.singleton(7), restored.getFavoritesState().getFavoriteShows());
    }
}
