/*
 * Sets the window background in onCreate and again whenever setBlurColor changes the colour. The
 * background is the saved screen bitmap from GCBlurEffectUtils.getScreenCopy tinted with that
 * colour at a fixed opacity, or the plain colour when no copy exists. The menubar's back button
 * can also be given another image.
 */
package com.allevan.android.goevent.goframework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;

/**
 * One-fragment modal activity drawn over a blurred copy of the screen it was opened from (taken by
 * GCBlurEffectUtils.copyCurrentScreen when the intent carries BLUR_BACKGROUND), tinted with the
 * blur color.
 */
public class GOBlurModalOneFragmentActivity extends GOOneFragmentActivity {

    /** Opacity of the blur color over the blurred screen. */
    private static final int BLUR_COLOR_ALPHA = 200;

    /**
     * Black until setBlurColor is called.
     */
    private int blurColor = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyBlurBackground();
    }

    /**
     * Sets the color the blurred screen is tinted with.
     */
    public void setBlurColor(int color) {
        blurColor = color;
        applyBlurBackground();
    }

    /**
     * Replaces the image of the menubar's left button (design image name), which closes the screen.
     */
    public void setCloseButton(String imageName) {
        // backButton stays null when the layout has no toolbar, and the call then does nothing.
        if (backButton != null) {
            backButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, imageName, "menubar_global"));
        }
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    private void applyBlurBackground() {
        // Keeps only the RGB of blurColor and replaces its alpha with BLUR_COLOR_ALPHA, so black
        // becomes argb(200, 0, 0, 0).
        int tint = Color.argb(BLUR_COLOR_ALPHA, Color.red(blurColor), Color.green(blurColor), Color.blue(blurColor));
        Bitmap screenCopy = GCBlurEffectUtils.getScreenCopy();
        Drawable background;
        if (screenCopy != null) {
            background = new BitmapDrawable(getResources(), screenCopy);
            // SRC_ATOP draws the tint only where the bitmap has pixels and leaves its transparent
            // areas clear.
            background.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Without a screen copy, the colour is used with its own alpha rather than
            // BLUR_COLOR_ALPHA.
            background = new ColorDrawable(blurColor);
        }
        getWindow().setBackgroundDrawable(background);
    }
}
