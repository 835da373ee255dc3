/*
 * Loads the design bitmap through the image manager in the constructor and, when a colour name is
 * given, tints it once through applyColor; a subclass can override applyColor to change how the
 * colour is applied.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A design image as a BitmapDrawable, painted in one of the named app colours: every opaque
 * pixel of the image takes the colour, so one white icon serves every colour scheme. Without a
 * colour name the image keeps its own colours.
 */
public class AutoColorDrawable extends BitmapDrawable {

    public AutoColorDrawable(Context context, String imageName) {
        this(context, imageName, null);
    }

    public AutoColorDrawable(Context context, String imageName, String colorName) {
        super(context.getResources(), GOImageManager.from(context).getDesignBitmap(imageName));
        if (colorName != null) {
            // applyColor is called from the constructor, so an override runs before the subclass's
            // own fields are initialised.
            applyColor(GOColorManager.from(context).getColor(colorName));
        }
    }

    protected void applyColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
