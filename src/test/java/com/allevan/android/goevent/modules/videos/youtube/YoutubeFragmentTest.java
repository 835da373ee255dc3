/*
 * Opens YoutubeFragment in GOOneFragmentActivity with video_webview_url stored as a setting, then
 * uses Robolectric's WebView shadow to check the URL loaded and how the fragment's WebViewClient
 * handles links. A false from shouldOverrideUrlLoading keeps the link in the WebView. A true means
 * the fragment handled it itself, which here means starting an ACTION_VIEW activity.
 */
package com.allevan.android.goevent.modules.videos.youtube;

import static com.allevan.android.goevent.testutil.AppDataFixtures.designData;
import static com.allevan.android.goevent.testutil.AppDataFixtures.setting;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The video page shows video_webview_url and keeps YouTube links inside. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YoutubeFragmentTest {

    @Test
    public void loadsTheVideoPageAndKeepsYoutubeInside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        designData(app);
        String page = "https://www.youtube.com/embed/videoseries?list=PL1";
        // The setting has to be in the database before the activity is built, because the page URL
        // is read when the fragment is set up.
        sql(app, setting("video_webview_url", page));
        Intent intent = new Intent(app, GOOneFragmentActivity.class)
                .putExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS, YoutubeFragment.class.getName());
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A watch link on another YouTube host than the page's still stays inside: the result is
        // false and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.youtube.com/watch?v=abc"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other page leaves for the browser.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/festival"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent carries the link unchanged as its data.
        assertEquals("https://example.org/festival", browser.getDataString());
    }
}
