/*
 * Writes small PNG files where the ad manager looks for ad images, stores an ad_config setting and
 * flushes the manager. It then samples getAdBanner 4000 times to check that the choice is
 * proportional to weight. Each file name ties an image to the ad type, id, image_suffix and
 * current language, so an ad without a matching file is never returned.
 */
package com.allevan.android.goevent.goframework.manager;

import static com.allevan.android.goevent.testutil.AppDataFixtures.setting;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.modules.ads.Ad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Ads of ad_config are picked at random by weight, among those with an image. */
@RunWith(AppTestRunner.class)
public class GOAdManagerTest {

    /**
     * The name pattern is ad_<type>_<id>_<suffix>_<lang>.png under the resources path: type 1, id
     * 2, suffix "b" gives ad_1_2_b_<lang>.png. mkdirs covers a resources directory that does not
     * exist yet.
     */
    private static void image(Application app, int type, int id, String suffix) throws IOException {
        String lang = GOLocaleManager.Companion.from(app).getLanguageStringCode();
        File file = new File(GOFileUtils.getResourcesPath(app), "ad_" + type + "_" + id + "_" + suffix + "_" + lang + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 2x2 ARGB bitmap compressed as PNG is enough for a readable image file.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * suffix is inserted as raw JSON, so callers pass either a quoted string or the literal null.
     * The two placement flags are always opposite: discover true means artist lists false.
     */
    private static String banner(int id, int state, String suffix, int weight, boolean discover) {
        return String.format("{\"id\": %d, \"ad_type\": \"1\", \"state\": \"%d\", \"image_suffix\": %s, \"weight\": %d, "
                + "\"end_datetime\": \"2001-01-01T00:00:00\", \"enabled_on_discover_screen\": %b, \"enabled_on_artist_list\": %b}",
                id, state, suffix, weight, discover, !discover);
    }

    @Test
    public void bannersArePickedByWeightAmongThoseWithAnImage() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // 1 and 2 (weights 1 and 3) can show on Discover; 3 weighs 0; 4 has no image; 5 is the artist
        // lists'; 6 is the interstitial. State and dates play no part.
        String config = "[" + banner(1, 0, "\"a\"", 1, true) + ", " + banner(2, 1, "\"b\"", 3, true) + ", "
                + banner(3, 1, "\"c\"", 0, true) + ", " + banner(4, 1, "null", 9, true) + ", "
                + banner(5, 1, "\"e\"", 9, false) + ", "
                + "{\"id\": 6, \"ad_type\": \"2\", \"image_suffix\": \"f\", \"weight\": 1}]";
        image(app, 1, 1, "a");
        image(app, 1, 2, "b");
        image(app, 1, 3, "c");
        image(app, 1, 5, "e");
        sql(app, setting("ad_config", config));
        GOAdManager ads = GOAdManager.Companion.from(app);
        // Called after the setting is written, so the manager works from the new ad_config.
        ads.flush(app);

        int first = 0;
        // Each draw must land on ad 1 or ad 2, weighted 1 and 3. Ad 3 (weight 0), ad 4 (no image)
        // and ad 5 (artist lists only) must never appear.
        for (int i = 0; i < 4000; i++) {
            int id = ads.getAdBanner(Ad.AdDisplayPlace.Discover).getId();
            assertTrue("ad " + id, id == 1 || id == 2);
            if (id == 1) {
                first++;
            }
        }
        // 25% expected: 1000 of 4000, the bounds are about 6 standard deviations away.
        assertTrue("first ad picked " + first + " times", first > 840 && first < 1160);

        // Ad 5 is the only banner enabled on artist lists, so it is returned on every call.
        assertEquals(5, ads.getAdBanner(Ad.AdDisplayPlace.Artists).getId());
        // The only interstitial has no image.
        assertNull(ads.getAdInterstitial());
        // No flush happens between the two calls, so the newly written file is found without
        // reloading the config.
        image(app, 2, 6, "f");
        assertEquals(6, ads.getAdInterstitial().getId());
    }
}
