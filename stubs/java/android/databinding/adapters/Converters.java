// Stand-in for the Android data-binding runtime's adapters.Converters: the conversion a binding
// applies when a layout gives a color where a Drawable is expected.
package android.databinding.adapters;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;

public class Converters {

    private Converters() {
    }

    /** A drawable filled with the given ARGB color. */
    @NonNull
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
