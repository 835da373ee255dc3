/*
 * Builds the schedule screens' world for one test. prepare() drops the cached managers and copies
 * the downloaded data files into the app's resources folder. insertFestival, config, texts and
 * writeData then add rows and files on top, and start or openDetail launch a fragment in
 * GOOneFragmentActivity and wait with settle(). The view helpers walk the resulting view tree
 * depth first and skip everything not VISIBLE. They read texts, find a view by its text or content
 * description, and tap RecyclerView rows. prepare() must come before any manager is used in the
 * test.
 */
package com.allevan.android.goevent.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A small festival put in the schedule database with INSERTs, the downloaded
 * data (texts, colours, design images of the local back end's data-v1), and the schedule screens
 * started on it in a GOOneFragmentActivity, as FeatureHelper opens them.
 */
public final class ScheduleFixtures {

    /** The managers the schedule screens use; they keep their first context in a static field. */
    private static final String[] SINGLETONS = {
            "goframework.sqlite.GOSQLiteProvider", "goframework.manager.GOConfigManager",
            "goframework.manager.GOTextManager", "goframework.manager.GODateManager",
            "goframework.manager.GOTagManager", "goframework.manager.GOFavoriteManager",
            "goframework.manager.GOColorManager", "goframework.manager.GOImageManager",
            "goframework.manager.GOUpdateManager", "goframework.manager.GOAccountManager",
            "goframework.manager.GOAdManager", "goframework.manager.map.GOMapManager",
            "goframework.manager.rate.GORatingManager",
    };

    private ScheduleFixtures() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app as a user has it after the first data download, with an empty schedule database.
     * Managers left by an earlier test of the class are dropped first, so they are built on this
     * test's application.
     */
    public static void prepare() {
        for (String name : SINGLETONS) {
            try {
                // A misspelt name throws ClassNotFoundException. That is a
                // ReflectiveOperationException, so it turns into an IllegalStateException and
                // fails the test at once.
                Class<?> c = Class.forName("com.allevan.android.goevent." + name);
                for (Field f : c.getDeclaredFields()) {
                    // Only a static, non-final field of the class's own type is cleared, such as
                    // "private static GOTextManager instance". Final fields and static fields of
                    // other types are left as they are.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        File resources = new File(GOFileUtils.getResourcesPath(app()));
        // mkdirs does nothing when the folder already exists.
        resources.mkdirs();
        try {
            // The path is relative to the working directory, and the folder must exist: otherwise
            // listFiles gives null and the loop throws NullPointerException. Only the folder's
            // direct entries are copied.
            for (File file : new File("stubs/backend/data/data-v1").listFiles()) {
                // REPLACE_EXISTING overwrites files that an earlier test changed, such as the
                // texts file rewritten by texts().
                Files.copy(file.toPath(), new File(resources, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void config(String key, String value) {
        // AppDataFixtures.setting builds the SQL for one configuration row, and
        // AppDataFixtures.sql runs it on the app's database.
        AppDataFixtures.sql(app(), AppDataFixtures.setting(key, value));
    }

    /**
     * Venues 1 Main Stage (coordinates, rateable, discoverable) and 2 Tent (at 0,0); artists 1 The
     * Zebras, 2 Alma, 3 Mira (not discoverable); events 1 Opening Party, 2 Brunch (not
     * discoverable); shows on 2019-09-13 and 2019-09-14; Alma and Mira play in event 1's show.
     */
    public static void insertFestival() {
        // object_type 2 is an artist and 0 an event, as in FavoritesFixtures. Shows 1 and 3 are
        // The Zebras at different venues, show 2 is Alma at the Tent, and show 4 is event 1 at
        // Main Stage. Only show 1 has a ticket link.
        AppDataFixtures.sql(app(), "INSERT INTO Venues (_id, title, gps_latitude, gps_longitude, is_rateable, sort_order, discoverable) VALUES "
                        + "(1, 'Main Stage', 47.01, 3.85, 1, 1, 1), (2, 'Tent', 0, 0, 0, 2, 0)",
                "INSERT INTO Artists (_id, title, subtitle, description, country, style, link1, sort_order, discoverable) VALUES "
                        + "(1, 'The Zebras', 'Rock', 'Loud rock band', 'France', 'Rock', 'Site|external://example.org', 1, 1), "
                        + "(2, 'Alma', 'Pop', 'Pop singer', 'Mali', 'Pop', NULL, 2, 1), "
                        + "(3, 'Mira', 'Jazz', 'Trio', 'Chile', 'Jazz', NULL, 3, 0)",
                "INSERT INTO Events (_id, title, subtitle, description, sort_order, discoverable) VALUES "
                        + "(1, 'Opening Party', 'Party', 'First night', 2, 1), (2, 'Brunch', 'Food', 'Sunday', 1, 0)",
                "INSERT INTO Shows (_id, object_id, object_type, venue_id, ref_date, date_start, time_start, date_end, time_end, link_ticket, sort_order) VALUES "
                        + "(1, 1, 2, 1, '2019-09-13', '2019-09-13', '21:00:00', '2019-09-13', '22:00:00', 'https://tickets.example/1', 1), "
                        + "(2, 2, 2, 2, '2019-09-13', '2019-09-13', '19:00:00', '2019-09-13', '20:00:00', NULL, 1), "
                        + "(3, 1, 2, 2, '2019-09-14', '2019-09-14', '18:00:00', '2019-09-14', '19:00:00', NULL, 1), "
                        + "(4, 1, 0, 1, '2019-09-14', '2019-09-14', '16:00:00', '2019-09-14', '17:00:00', NULL, 1)",
                "INSERT INTO Performances (_id, show_id, artist_id) VALUES (1, 4, 2), (2, 4, 3)");
    }

    /** Adds texts (number, value, number, value...) to the downloaded ones. */
    public static void texts(String... pairs) {
        try {
            // The file written by prepare() is read as one JSON object. Each pair is then put into
            // it, replacing a key that is already there. For example, texts("a", "A", "b", "B")
            // adds or replaces a and b.
            File file = GOTextManager.getTextsFile(app());
            JSONObject texts = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // The pairs must have even length: an odd count throws ArrayIndexOutOfBoundsException
            // on pairs[i + 1].
            for (int i = 0; i < pairs.length; i += 2) {
                texts.put(pairs[i], pairs[i + 1]);
            }
            // The merged object is written back through AppDataFixtures.texts, so GOTextManager
            // reads the old texts together with the new ones.
            AppDataFixtures.texts(app(), texts.toString());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a file of the downloaded data (resources path), such as maps/maps.json. */
    public static void writeData(String path, String content) {
        // path is taken under the resources folder. Missing parent folders are created, and an
        // existing file is overwritten.
        File file = new File(GOFileUtils.getResourcesPath(app()), path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts fragmentClass in a GOOneFragmentActivity, as FeatureHelper builds it, and lets it load. */
    public static GOOneFragmentActivity start(Class<? extends GOFragment> fragmentClass, Bundle args) {
        // Building the intent with FeatureHelper gives the activity the same extras the app would
        // pass it.
        return start(FeatureHelper.createModalFragmentActivity(app(), fragmentClass, args));
    }

    public static GOOneFragmentActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        // settle() then lets its loaders finish.
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts a detail fragment on the object id and returns its page. */
    public static View openDetail(Class<? extends GOFragment> fragmentClass, int id) {
        Bundle args = new Bundle();
        // This is the extra key the detail fragments read the object id from.
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", id);
        // The page is the fragment container inside the started activity.
        return start(fragmentClass, args).findViewById(R.id.content_frame);
    }

    /** The next activity started from the page's activity, or null. */
    public static Intent nextStarted(View page) {
        // The page's context must be the Activity itself, or the cast fails. Each call takes the
        // next intent off the shadow's queue, so a second call gives the one after it.
        return shadowOf((Activity) page.getContext()).getNextStartedActivity();
    }

    /** Lets the background loaders finish and their results reach the main thread. */
    public static void settle() {
        // There are 20 rounds of idling the looper and sleeping 25 ms, so background threads get
        // about 500 ms of real time. Work that takes longer is not waited for.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The last idle delivers results that were posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. A Button is a TextView, so button labels are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the rows a list shows, its header rows (the search row) left out. */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A ListView's children are only its laid-out rows, and child i sits at position
            // getFirstVisiblePosition() + i. With 1 header and first position 0, child 0 is
            // skipped. Once the list is scrolled to position 3, every child is kept.
            if (list.getFirstVisiblePosition() + i >= list.getHeaderViewsCount()) {
                collect(list.getChildAt(i), out);
            }
        }
        return out;
    }

    /** The first visible TextView (or button) under view showing text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text and is case-sensitive. The view itself is checked before
        // its children, so the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view under root whose content description is description, or null. */
    public static View described(View root, String description) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the full description, and the root is checked before its
        // children.
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = described(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row (RecyclerView item) showing text. */
    public static void tapRow(View root, String text) {
        // The text must be found, and it must sit inside a RecyclerView item. Walking up the
        // parents stops at the item view, so the click reaches the item's own listener.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The tap usually opens a screen or reloads data, so settle() waits for that work.
        settle();
    }
}
