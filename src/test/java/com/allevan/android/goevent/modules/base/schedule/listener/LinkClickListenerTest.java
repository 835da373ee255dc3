/*
 * Checks how links on an artist page are opened. setUp gives artist 1 a second link in label|url
 * form and seeds the Tickets label, and tap clicks the row with a given text and returns the next
 * intent started from the page. By default site, blog and ticket links start ACTION_VIEW on their
 * URL; with the same-page config the blog link instead starts the in-app web fragment with the URL
 * in its arguments, while the site link still leaves the app. Mail and phone values become
 * ACTION_SEND with the address in EXTRA_EMAIL and ACTION_DIAL with a tel URI.
 */
package com.allevan.android.goevent.modules.base.schedule.listener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.testutil.AppDataFixtures;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Links and tickets of a page go to the browser, or to the in-app web page when configured;
 * mail and phone links start their own intent.
 */
@RunWith(AppTestRunner.class)
public class LinkClickListenerTest {

    @Before
    public void setUp() {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        // The part before the bar becomes the row label and the part after it the opened URL, as
        // the Blog assertions show.
        AppDataFixtures.sql(RuntimeEnvironment.getApplication(), "UPDATE Artists SET link2 = 'Blog|https://blog.example/zebras' WHERE _id = 1");
        ScheduleFixtures.texts("51535", "Tickets");
    }

    /**
     * Each call consumes one started intent, so calls must follow the taps one for one.
     */
    private static Intent tap(View page, String text) {
        ScheduleFixtures.tapRow(page, text);
        return ScheduleFixtures.nextStarted(page);
    }

    @Test
    public void linksAndTicketsOpenTheBrowser() {
        View page = ScheduleFixtures.openDetail(ArtistDetailFragment.class, 1);

        // The site URL comes from the fixture's artist 1.
        Intent site = tap(page, "Site");
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://example.org", site.getDataString());
        assertEquals("https://blog.example/zebras", tap(page, "Blog").getDataString());

        // Tickets is found by text and clicked directly, not tapped as a row.
        ScheduleFixtures.find(page, "Tickets").performClick();
        Intent ticket = ScheduleFixtures.nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("https://tickets.example/1", ticket.getDataString());
    }

    @Test
    public void samePageConfigOpensWebLinksInTheApp() {
        // Set before the page opens.
        ScheduleFixtures.config("webview_links_samepage_android", "1");
        View page = ScheduleFixtures.openDetail(ArtistDetailFragment.class, 1);

        Intent blog = tap(page, "Blog");
        assertEquals(WebContentFragment.class.getName(), blog.getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS));
        assertEquals("https://blog.example/zebras", blog.getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS).getString(WebContentFragment.EXTRA_URL));
        // external:// still leaves the app.
        assertEquals("http://example.org", tap(page, "Site").getDataString());
    }

    @Test
    public void mailAndPhoneLinksStartTheirOwnIntent() {
        // Bound arguments store the mail and phone values in link3 and link4 exactly as written.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL(
                "UPDATE Artists SET link3 = ?, link4 = ? WHERE _id = 1", new Object[]{"foxes@example.org", "01.23-45"});
        View page = ScheduleFixtures.openDetail(ArtistDetailFragment.class, 1);

        Intent mail = tap(page, "foxes@example.org");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"foxes@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent dial = tap(page, "01.23-45");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the digits are kept: the dots and dash of 01.23-45 are stripped, giving 012345.
        assertEquals("tel:012345", dial.getDataString());
    }
}
