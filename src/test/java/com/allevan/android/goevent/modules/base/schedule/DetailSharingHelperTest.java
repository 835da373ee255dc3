/*
 * Checks the share chooser of an event's detail page. setUp builds the festival data, sets the
 * attachment link template, seeds the texts used for the subject and body, and registers two fake
 * activities, a mail app and the Facebook app, that both accept ACTION_SEND of text/plain. The
 * test taps Share, expects a dialog listing a Facebook entry first and the mail app second with
 * the Facebook app's own activity absent, picks the mail app and reads the intent it receives.
 */
package com.allevan.android.goevent.modules.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** "Share" lists Facebook and the text/plain apps (not the Facebook app), and sends the share text. */
@RunWith(AppTestRunner.class)
public class DetailSharingHelperTest {

    /**
     * Fake mail activity; the chosen intent's component must equal it.
     */
    private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Compose");

    @Before
    public void setUp() throws Exception {
        ScheduleFixtures.prepare();
        ScheduleFixtures.insertFestival();
        ScheduleFixtures.config("facebook_attachment_href", "http://apps.example/app/festival-2019/share/%d");
        // Key and text pairs; with the festival name Fest, "News from %s" becomes the subject
        // "News from Fest", and "%s at %s: %s" fills with event title, festival name and link.
        ScheduleFixtures.texts("100", "Fest", "114", "Share", "51541", "News from %s", "51543", "%s at %s: %s");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Both apps get identical filters, so only the sharing code's own filtering can explain
        // the Facebook app being left out.
        for (ComponentName app : new ComponentName[]{MAIL, new ComponentName("com.facebook.katana", "com.facebook.katana.Share")}) {
            // The activity must be known to the package manager before a filter can be attached to
            // it.
            pm.addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            // CATEGORY_DEFAULT is required for an activity to match implicit intents resolved for
            // starting.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(app, filter);
        }
    }

    @Test
    public void sharesTheEventThroughTheChosenApp() {
        View page = ScheduleFixtures.openDetail(EventDetailFragment.class, 1);
        ScheduleFixtures.find(page, "Share").performClick();
        // Lets pending work finish so the chooser dialog exists before it is read.
        ScheduleFixtures.settle();

        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        // Facebook first, then the mail app; the Facebook app itself is left out.
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("Facebook", ScheduleFixtures.texts(choices).get(0));
        // Position 1 is the mail app, right after the Facebook entry; performItemClick goes
        // through the list's item-click listener.
        choices.performItemClick(choices.getChildAt(1), 1, 1);

        Intent sent = ScheduleFixtures.nextStarted(page);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(MAIL, sent.getComponent());
        assertEquals("News from Fest", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Opening Party at Fest: http://apps.example/app/festival-2019 ", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
