/*
 * Checks the What's On button around the festival. With design data, French labels and a festival
 * set to today, the home shows the button. A tap opens the popup frame listing the show on now
 * along with its venue. Deleting every show and moving the activity through pause and resume then
 * hides both. The button is found by its content description and the popup rows by their text.
 */
package com.allevan.android.goevent.modules.base.whatson;

import static com.allevan.android.goevent.testutil.AppDataFixtures.designData;
import static com.allevan.android.goevent.testutil.AppDataFixtures.festivalToday;
import static com.allevan.android.goevent.testutil.AppDataFixtures.sql;
import static com.allevan.android.goevent.testutil.AppDataFixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** During the festival the menubar's What's On button opens the shows on now. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhatsOnFragmentTest {

    @BeforeClass
    public static void startBackEnd() throws IOException {
        // Whatever the home screen asks over the air is answered locally.
        System.setProperty("goevent.server", BackendServer.start(new File("stubs/backend/data")));
    }

    /**
     * Returns the first view under root whose text or content description, as flags choose,
     * contains text, or null when none does.
     */
    private static View find(View root, String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, flags);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void theButtonShowsTheShowsOnNowOnlyDuringTheFestival() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        designData(app);
        texts(app, "{\"100102\": \"En ce moment\", \"50200\": \"Toute la programmation\"}");
        festivalToday(app);
        // The venue title that the popup row is expected to show; the show itself comes from the
        // today fixture.
        sql(app, "INSERT INTO Venues (_id, title) VALUES (1, 'Grande scène')");

        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
        // Idle so the work posted during setup has run before the decor view is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = controller.get().getWindow().getDecorView();
        View button = find(decor, "En ce moment", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup popups = controller.get().findViewById(R.id.popup_frame);
        assertEquals(View.VISIBLE, popups.getVisibility());
        View row = find(popups, "Les Ondes Rouges", View.FIND_VIEWS_WITH_TEXT);
        // isShown also requires every ancestor to be visible, so this checks that the row is
        // really on screen inside the popup.
        assertTrue(row != null && row.isShown());
        assertTrue(find(popups, "Grande scène", View.FIND_VIEWS_WITH_TEXT) != null);

        // Once the festival is over, the button goes and takes the popup with it.
        sql(app, "DELETE FROM Shows");
        // The same button and popup views are read after pause and resume, so they were updated in
        // place.
        controller.pause().resume();
        // INVISIBLE keeps the button's space in the menubar, whereas the popup is GONE.
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.GONE, popups.getVisibility());
    }
}
