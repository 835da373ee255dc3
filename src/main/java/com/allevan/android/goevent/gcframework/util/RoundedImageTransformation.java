/*
 * Crops the bitmap Picasso delivers to its centred square, then draws that square through a shader
 * into a new circle-shaped bitmap. The intermediate bitmaps are recycled along the way.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to the circle centred in it (profile pictures).
 */
public class RoundedImageTransformation implements Transformation {

    public RoundedImageTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For example, a 400 x 300 image gives size 300 and offsets of 50 on x and 0 on y.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers all of it, and that
        // bitmap is still needed for the shader, so the source is recycled here only when a new
        // bitmap was made.
        if (squared != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        squared.recycle();

        return result;
    }

    @Override
    public String key() {
        // Picasso builds its cache key from this value, so every instance shares cached results.
        return "rounded";
    }
}
