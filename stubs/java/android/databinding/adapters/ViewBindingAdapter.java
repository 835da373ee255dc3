// Stand-in for the Android data-binding runtime's adapters.ViewBindingAdapter: applies bound
// paddings (given in pixels as floats, e.g. from getDimension) and backgrounds to a view.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ViewBindingAdapter {

    private ViewBindingAdapter() {
    }

    /** Sets the start padding (left in left-to-right layouts), keeping the other three. */
    public static void setPaddingStart(@NonNull View view, float padding) {
        int pixels = toPixelSize(padding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(pixels, view.getPaddingTop(), view.getPaddingEnd(),
                    view.getPaddingBottom());
        } else {
            view.setPadding(pixels, view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    /** Sets the end padding (right in left-to-right layouts), keeping the other three. */
    public static void setPaddingEnd(@NonNull View view, float padding) {
        int pixels = toPixelSize(padding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), pixels,
                    view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), pixels,
                    view.getPaddingBottom());
        }
    }

    /** Sets the background drawable; null removes it. */
    public static void setBackground(@NonNull View view, @Nullable Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Rounds a pixel dimension to whole pixels; a non-zero value that rounds to 0 keeps one pixel
     * of its sign, as dimension pixel sizes do.
     */
    private static int toPixelSize(float pixels) {
        int rounded = Math.round(pixels);
        if (rounded != 0 || pixels == 0f) {
            return rounded;
        }
        return pixels > 0 ? 1 : -1;
    }
}
