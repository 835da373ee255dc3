/*
 * Runs SearchActivity against the schedule that ScheduleFixtures prepares, plus one extra event.
 * It checks the listed rows, the detail screen a tap starts, and the manifest wiring that sends
 * other activities' searches here. search() builds an ACTION_SEARCH intent with the query and, in
 * the APP_DATA bundle, the search type, then waits on ScheduleFixtures.settle before the caller
 * reads the list.
 */
package com.allevan.android.goevent.modules.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The search screen lists the artists and events matching the query and opens the one tapped. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        // The doubled single quotes are SQL escaping, so the stored title is Rock'n'Roll Night.
        // That apostrophe is what the "n'r" query below has to match, and the description carries
        // HTML tags.
        AppDataFixtures.sql(RuntimeEnvironment.getApplication(), "INSERT INTO Events (_id, title, subtitle, description) VALUES (7, 'Rock''n''Roll Night', 'Dance', '<b>Bring</b> shoes')");
    }

    private static SearchActivity search(String query, int type) {
        Bundle appData = new Bundle();
        // The type goes inside APP_DATA, the bundle through which the search framework passes
        // appData along with the query.
        appData.putInt(SearchActivity.EXTRA_SEARCH_TYPE, type);
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ScheduleFixtures.settle();
        return activity;
    }

    private static ListView results(SearchActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    @Test
    public void findsArtistsAndEventsAndOpensTheTappedOne() {
        SearchActivity activity = search("rock", SearchActivity.SearchType.SHOWS);
        ListView list = results(activity);
        // The event's title and subtitle come first, then two texts from the festival fixture.
        // "Dance" is listed although it does not contain the query, because it is event 7's
        // subtitle.
        assertEquals(Arrays.asList("Rock'n'Roll Night", "Dance", "The Zebras", "Rock"), ScheduleFixtures.texts(list));

        // The id argument 7 is the event's _id, and it is the value that reappears as GOEVENT_ID
        // in the detail intent's arguments.
        list.performItemClick(list.getChildAt(0), 0, 7);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail is opened through FeatureHelper's extras: the fragment class name and an
        // arguments bundle.
        assertEquals(EventDetailFragment.class.getName(), detail.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        assertEquals(7, detail.getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));

        // A quote in the query; the artists-only search.
        assertEquals(Arrays.asList("Rock'n'Roll Night", "Dance"), ScheduleFixtures.texts(results(search("n'r", SearchActivity.SearchType.SHOWS))));
        // The ARTIST type drops the event and its subtitle, leaving only the two fixture texts.
        assertEquals(Arrays.asList("The Zebras", "Rock"), ScheduleFixtures.texts(results(search("rock", SearchActivity.SearchType.ARTIST))));
    }

    /**
     * The search row of the other activities (MainMobileActivity, GOOneFragmentActivity) calls
     * startSearch; Android opens the activity their default_searchable names, read from the
     * activity's meta-data, else the application's.
     */
    @Test
    public void theOtherActivitiesSearchHere() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        for (Class<?> activity : Arrays.asList(MainMobileActivity.class, GOOneFragmentActivity.class)) {
            Bundle names = packages.getActivityInfo(new ComponentName(app, activity), PackageManager.GET_META_DATA).metaData;
            // Falls back to the application's meta-data when the activity has no meta-data bundle
            // or lacks the key. If neither has it, the getString call below throws
            // NullPointerException instead of failing an assertion.
            if (names == null || !names.containsKey("android.app.default_searchable")) {
                names = packages.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
            String searchable = names.getString("android.app.default_searchable");
            assertEquals(SearchActivity.class.getName(), searchable);
            // The activity that is named must declare android.app.searchable, and getInt returns
            // the resource id that this meta-data points to.
            assertEquals(R.xml.searchable, packages.getActivityInfo(new ComponentName(app.getPackageName(), searchable),
                    PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
        }
    }
}
