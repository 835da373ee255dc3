/*
 * Draws a bitmap scaled to its bounds' width with the aspect ratio kept, shifted up by topCrop so
 * that the bitmap's top strip falls above the bounds and is clipped away. Anything lower than the
 * bounds' bottom is clipped as well.
 */
package com.allevan.android.goevent.goframework.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a design bitmap across the full width of its bounds, keeping its aspect ratio. Its top
 * part, drawn for an iOS status bar, is left out: the scaled bitmap is shifted up by that height.
 */
public class AspectRatioDrawable extends Drawable {

    private final Bitmap bitmap;
    private final int topCrop;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect destination = new Rect();

    /**
     * @param topCrop height, in pixels once drawn, of the status bar part at the bitmap's top
     */
    public AspectRatioDrawable(Bitmap bitmap, int topCrop) {
        this.bitmap = bitmap;
        this.topCrop = topCrop;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null bitmap draws nothing.
        if (bitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        // Example: bounds 1080 wide from top 0, a 540×960 bitmap and topCrop 40 give scale 2. The
        // destination then runs from -40 to 1880, so the top 40 drawn pixels, which are 20 bitmap
        // pixels, are cut off.
        float scale = (float) bounds.width() / bitmap.getWidth();
        int top = bounds.top - topCrop;
        destination.set(bounds.left, top, bounds.right, top + Math.round(bitmap.getHeight() * scale));
        canvas.save();
        // The clip, wrapped in save and restore, keeps the shifted and scaled bitmap from drawing
        // outside the bounds without affecting later drawing on the canvas.
        canvas.clipRect(bounds);
        canvas.drawBitmap(bitmap, null, destination, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the bitmap may have transparent pixels and may not fill
        // the bounds vertically.
        return PixelFormat.TRANSLUCENT;
    }
}
