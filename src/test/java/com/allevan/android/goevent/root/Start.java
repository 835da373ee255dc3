/*
 * firstUpdate and launch are public and static, and they rely on startBackEnd having set the
 * server address first. The test measures and draws the whole window at a fixed 1080 by 1920 size
 * to produce the picture.
 */
package com.allevan.android.goevent.root;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.allevan.android.goevent.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android does, under Robolectric: GoeventApplication, then the first
 * over-the-air update from the local back end (stubs/backend), then MainMobileActivity. Prints the
 * screen it shows and writes a picture of it to target/start-screen.png.
 * Run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void startBackEnd() throws IOException {
        // GOWebServiceUtils reads this once, when it is first loaded.
        System.setProperty("goevent.server", BackendServer.start(new File("stubs/backend/data")));
    }

    /** Runs the first update the way the app does: the service GOUpdateManager starts. */
    public static void firstUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // The update only starts GOUpdateService. Robolectric records the start without running
        // it, so the recorded intent is handed to the service, which is then run here.
        GOUpdateManager.from(app).update();
        Intent started = shadowOf(app).getNextStartedService();
        // If update() started no service, the recorded intent is null and building the service
        // fails here.
        Robolectric.buildIntentService(GOUpdateService.class, started).create().handleIntent();
        // Runs the main-looper work that the update posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and returns it, resumed. */
    public static MainMobileActivity launch() {
        firstUpdate();
        // With no intent given, the activity gets a default one, and setup takes it through create
        // to resume.
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws IOException {
        MainMobileActivity activity = launch();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Prints "none" when R.id.fragment holds no fragment.
        System.out.println("First screen: " + (screen == null ? "none" : screen.getClass().getName()));

        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the window explicitly gives the view tree the bitmap's exact
        // 1080 by 1920 size before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
