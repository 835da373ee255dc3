/*
 * Opens editorial list 1 in a one-fragment activity and checks its rows, where each kind of row
 * leads, the credits page and the search box. The rows come from text 20051, and each page row
 * takes its title from that page's own text. Page rows open a web content screen, and the settings
 * row opens the settings activity itself. The credits row opens the about screen, whose HTML fills
 * in the placeholders of text 1656.
 */
package com.allevan.android.goevent.modules.editorial;

import static com.allevan.android.goevent.testutil.AppDataFixtures.designData;
import static com.allevan.android.goevent.testutil.AppDataFixtures.field;
import static com.allevan.android.goevent.testutil.AppDataFixtures.idleUntil;
import static com.allevan.android.goevent.testutil.AppDataFixtures.setting;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static com.allevan.android.goevent.testutil.AppDataFixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editorial list of text 20051 and where its rows lead, credits included. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlListFragmentTest {

    /**
     * Renders every row into a fresh view and reads its private header by reflection; a visible
     * header is added before the title with a slash, so S/Accès is the first row of section S and
     * the later rows of that section show bare titles.
     */
    private static List<String> rows(ListView list) throws ReflectiveOperationException {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GOListViewCell cell = (GOListViewCell) list.getAdapter().getView(i, null, list);
            TextView header = field(cell, "headerView");
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() + "/" : "") + cell.getTitleView().getText());
        }
        return rows;
    }

    /**
     * Clicks the row, using its position as the id, and returns the activity that was then
     * started; each call consumes one started intent, so taps and intents must pair one to one.
     */
    private static Intent tap(GOOneFragmentActivity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheSectionsOfItsListAndOpensEachRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        designData(app);
        // 982735 points at 1656, the credits text; Réglages under 139 becomes the settings row's
        // title, and Fête under 100 fills the credits page.
        texts(app, "{\"100\": \"Fête\", \"139\": \"Réglages\", \"982735\": \"1656\","
                + " \"20051\": \"a,S|10-11$12-165-1656-99:b,T|13\","
                + " \"10\": {\"title\": \"Accès\", \"content\": \"<p>Navettes</p>\"},"
                + " \"11\": {\"title\": \"Horaires\", \"content\": \"<p>16 h</p>\"},"
                + " \"12\": {\"title\": \"Plan\", \"content\": \"<p>Carte</p>\"},"
                + " \"13\": {\"title\": \"Autre\", \"content\": \"<p>Autre</p>\"},"
                + " \"1656\": {\"title\": \"Crédits\", \"content\": \"<p>%1$s %2$s / %4$s</p>\"}}");
        // Turns on the search box that is checked at the end.
        sql(app, setting("editorial_search_enabled", "1"));
        Bundle args = new Bundle();
        args.putInt(HtmlListFragment.ARGS_LIST_ID, 1);
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(app, HtmlListFragment.class, args)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);

        // 99 has no text; 165 is the settings.
        assertEquals(Arrays.asList("S/Accès", "Horaires", "Plan", "Réglages", "Crédits"), rows(list));

        // Row 0 is page 10, opened as web content with its id in the fragment arguments; page 13
        // does not appear among this list's rows.
        Intent page = tap(activity, list, 0);
        assertEquals(WebContentFragment.class.getName(), page.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        assertEquals(10, page.getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS).getInt(WebContentFragment.EXTRA_ID));
        // The settings row starts the settings activity directly, not through the fragment host.
        Intent settings = tap(activity, list, 3);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        Intent credits = tap(activity, list, 4);
        assertEquals(AboutFragment.class.getName(), credits.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));

        // The credits page is filled with the versions.
        GOOneFragmentActivity about = Robolectric.buildActivity(GOOneFragmentActivity.class, credits).setup().get();
        WebView web = about.findViewById(R.id.web_view);
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Traced through the text: %1$s becomes Fête from text 100, %2$s the app version, and %4$s
        // a pair of numbers tagged S: and I:.
        assertTrue(html, html.matches("(?s).*Fête 9\\.0\\.0 / S:\\d+ - I:\\d+.*"));

        // The search box filters on titles and page texts.
        EditText search = activity.findViewById(R.id.list_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // navet matches no title, only page 10's text Navettes, so the filter reaches page
        // contents; the section header stays on the one row that is left.
        search.setText("navet");
        assertEquals(Arrays.asList("S/Accès"), rows(list));
    }
}
