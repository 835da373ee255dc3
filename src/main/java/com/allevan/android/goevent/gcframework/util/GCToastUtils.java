/*
 * Builds a custom toast view on the spot: a padded TextView with a rounded GradientDrawable
 * background and colours looked up by name in GOColorManager. The toast is then shown for the
 * short duration.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * Short toasts in the app colours. The style "ERROR_DEFAULT" shows the message on the red error
 * background; any other style (such as "DEFAULT_BACKGROUND") on the dark default one.
 */
public class GCToastUtils {

    public static final String STYLE_ERROR = "ERROR_DEFAULT";

    public static void showShortToast(Context context, String message, String style) {
        GOColorManager colors = GOColorManager.from(context);
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        // Only an exact match of STYLE_ERROR picks 'red'; null and every other style fall to
        // 'black_75'.
        background.setColor(colors.getColor(STYLE_ERROR.equals(style) ? "red" : "black_75"));
        background.setCornerRadius(8 * density);

        TextView view = new TextView(context);
        // Sizes are in dp, converted with the screen density; for example, 12 dp of padding and an
        // 8 dp radius become 24 and 16 pixels at density 2.
        int padding = Math.round(12 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackground(background);
        view.setTextColor(colors.getColor("white"));
        view.setText(message);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
