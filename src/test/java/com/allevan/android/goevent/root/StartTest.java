/*
 * Starts the local back end once for the class, launches the main mobile activity through Start,
 * and checks what a first start leaves behind. It checks the stored user id and version, the home
 * feature picked for today and the fragment that fills the screen, and the two menubar images.
 * Both tests need the back end from startBackEnd to be up before launch runs.
 */
package com.allevan.android.goevent.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.ScheduleFixtures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.allevan.android.goevent.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/** The app starts, takes its first data over the air and shows today's home screen. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Runs once before either test, so both launches reach the same back end and its sample data.
     */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        Start.startBackEnd();
    }

    @Test
    public void firstStartShowsTheHomeFeatureOfToday() {
        MainMobileActivity activity = Start.launch();

        // A fresh install gets a user id and stores its version.
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", RuntimeEnvironment.getApplication());
        // UUID.fromString throws when the stored value is not a UUID, including the empty default,
        // so this line fails the test when no id was written.
        UUID.fromString(prefs.getString(GOUtils.getGcUserIdKey(), ""));
        // The -1 default can never equal 12, so a pass proves that the version key was written.
        assertEquals(12, prefs.getInt(GOUtils.getApplicationVersionKey(), -1));

        // The downloaded MobileHomeScreen table names today's screen, which fills R.id.fragment.
        String feature = GOMobileHomeScreenManager.from(activity).getCurrentHomeFeature(new Date());
        assertEquals("schedule/show/daily/ShowsDailyListFragment", feature);
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(screen);
        assertEquals("ShowsDailyListFragment", screen.getClass().getSimpleName());
        // Resumed and not only attached: the fragment reached the running state together with the
        // activity.
        assertTrue(screen.isResumed());
    }

    /** The sample data describes the menubar's buttons and gives the two menus images told apart. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menubarMenusAreDescribedAndToldApart() {
        // NATIVE graphics mode gives the bitmaps real pixels, so sameAs below compares the actual
        // decoded images.
        View root = Start.launch().getWindow().getDecorView();
        ImageView left = (ImageView) ScheduleFixtures.described(root, "Ouvrir le menu");
        ImageView right = (ImageView) ScheduleFixtures.described(root, "Favoris");
        // Both drawables are expected to be BitmapDrawables, and the assertion passes only when
        // their pixel data differs.
        Bitmap leftImage = ((BitmapDrawable) left.getDrawable()).getBitmap();
        assertFalse(leftImage.sameAs(((BitmapDrawable) right.getDrawable()).getBitmap()));
    }
}
