/*
 * Makes a tinted image drawable react to the pressed state. It declares itself stateful, scans
 * each new state set for state_pressed, and hands either the full colour or its half-opacity
 * variant to applyColor, but only when the pressed flag actually flips.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.Color;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * An AutoColorDrawable whose pressed look is derived from its colour: while the view showing it
 * is pressed the image is painted in the same colour at half opacity.
 */
public class AutoColorDrawableAutoPressed extends AutoColorDrawable {

    private final int color;
    private final int pressedColor;
    private boolean pressed;

    public AutoColorDrawableAutoPressed(Context context, String imageName, String colorName) {
        super(context, imageName, colorName);
        color = GOColorManager.from(context).getColor(colorName);
        // Only the alpha channel is halved, by integer division; for example an opaque 0xFF3366CC
        // gives 0x7F3366CC.
        pressedColor = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int value : state) {
            if (value == android.R.attr.state_pressed) {
                nowPressed = true;
            }
        }
        // Returning false when nothing changed tells the framework that no redraw is needed.
        if (nowPressed == pressed) {
            return false;
        }
        pressed = nowPressed;
        applyColor(pressed ? pressedColor : color);
        return true;
    }
}
