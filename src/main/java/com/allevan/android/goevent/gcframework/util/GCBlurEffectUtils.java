/*
 * Captures what an activity's window currently shows into a small bitmap, blurs it, and keeps the
 * result in one static field that later screens read through getScreenCopy. Each successful
 * capture replaces the previous copy; a skipped capture leaves the old one in place. The blur is a
 * separable box blur run over the bitmap's pixel array.
 */
package com.allevan.android.goevent.gcframework.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Keeps a blurred copy of the screen that an activity shows, so the modal screen opened over it
 * can use it as its background.
 */
public class GCBlurEffectUtils {

    /** The copy is drawn at 1/SCALE of the screen size, which also softens it. */
    private static final int SCALE = 8;
    /**
     * Half-width of the averaging window, in pixels of the reduced copy, so each pass averages up
     * to 9 pixels.
     */
    private static final int RADIUS = 4;

    private static Bitmap screenCopy;

    /**
     * Draws the activity's window into a reduced bitmap and blurs it. Nothing changes when there
     * is no activity or its window has not been laid out yet.
     */
    public static void copyCurrentScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Integer division: a 1080 x 1920 window gives a 135 x 240 copy, while a side shorter than
        // 8 pixels gives 0 and the capture is skipped.
        int width = decorView.getWidth() / SCALE;
        int height = decorView.getHeight() / SCALE;
        if (width <= 0 || height <= 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the full-size view hierarchy draw straight into the reduced
        // bitmap.
        canvas.scale(1f / SCALE, 1f / SCALE);
        decorView.draw(canvas);

        blur(bitmap, RADIUS);
        screenCopy = bitmap;
    }

    /**
     * The last blurred copy, or null when none was taken.
     */
    public static Bitmap getScreenCopy() {
        return screenCopy;
    }

    /**
     * Two box-blur passes (horizontal then vertical) of the given radius, in place.
     */
    private static void blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] buffer = new int[pixels.length];
        boxBlur(pixels, buffer, width, height, radius, 1, width);
        // The first pass blurs rows from pixels into buffer, and the second blurs columns from
        // buffer back into pixels. Swapping length with lines and step with lineStep lets one
        // routine serve both directions.
        boxBlur(buffer, pixels, height, width, radius, width, 1);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with its neighbours along lines of the given length. step is the
     * distance between two pixels of a line and lineStep the distance between two lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is cut at the edges, so count drops to 5 at the first pixel of a line
                // when radius is 4.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    // The unsigned shift keeps an alpha of 255 from being sign-extended into a
                    // negative sum.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
