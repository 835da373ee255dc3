/*
 * Loads local design images into an in-memory bitmap cache and hands remote schedule pictures to
 * Picasso. Local images are searched by name in the resources folder first and the app assets
 * second. They are then wrapped in fresh drawables on each call: plain, dimmed, or tinted with
 * colors from GOColorManager. Remote loads build a URL from the object type, id and photo suffix
 * and let Picasso fit it into the view. The bitmap cache shrinks or empties on memory pressure and
 * empties on flush().
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Images of the app.
 * <ul>
 * <li>Design and data images come with the downloaded data: <name>.png (or .jpg) in the resources
 * path, else in the app's assets. They are kept in a memory cache.</li>
 * <li>Schedule pictures (events, artists, venues) are remote: S3_IMAGE_SCHEDULE named
 * <type>_<id>_<photo suffix>, loaded with Picasso.</li>
 * </ul>
 */
public class GOImageManager implements GOManager {

    /**
     * Tried in this order both on disk and in the assets, so a .png hides a .jpg of the same name.
     */
    private static final String[] EXTENSIONS = {".png", ".jpg"};

    private static GOImageManager instance = null;

    private final Context context;
    private final LruCache<String, Bitmap> bitmaps;
    private Picasso picasso;

    private GOImageManager(Context context) {
        this.context = context.getApplicationContext();
        // One eighth of the heap limit in bytes, so a 256 MB limit gives 32 MB. sizeOf must then
        // count bytes too, which getByteCount does.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        bitmaps = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static GOImageManager from(Context context) {
        if (instance == null) {
            instance = new GOImageManager(context);
        }
        return instance;
    }

    private synchronized Picasso getPicasso() {
        if (picasso == null) {
            // Built on first use only, so no Picasso instance exists until a remote image is
            // requested.
            picasso = new Picasso.Builder(context).build();
        }
        return picasso;
    }

    /*
     * Local images
     */

    /** The named image of the data (resources path, else assets), or null. */
    public Bitmap getDesignBitmap(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap == null) {
            bitmap = decode(name);
            // Put only when decoded, because LruCache rejects null values. A missing name is
            // therefore searched on disk again at every call.
            if (bitmap != null) {
                bitmaps.put(name, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap decode(String name) {
        String resourcesPath = GOFileUtils.getResourcesPath(context);
        // Search order: resources .png, resources .jpg, assets .png, assets .jpg.
        for (String extension : EXTENSIONS) {
            File file = new File(resourcesPath, name + extension);
            if (file.exists()) {
                // A file that exists but fails to decode returns null at once, without trying the
                // assets.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        for (String extension : EXTENSIONS) {
            try {
                InputStream in = context.getAssets().open(name + extension);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally even when decoding throws. An open failure goes to the
                    // catch, and the next extension is tried.
                    in.close();
                }
            } catch (IOException ignored) {
                // Not in the assets under this extension.
            }
        }
        return null;
    }

    public Drawable getDesignDrawable(String name) {
        Bitmap bitmap = getDesignBitmap(name);
        // A new BitmapDrawable per call around the cached bitmap. The bitmap itself is shared with
        // the cache and every other drawable, so it must not be recycled or drawn into.
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /** An image of the data, such as an ad or a header. */
    public Drawable getImageDrawable(String name) {
        return getDesignDrawable(name);
    }

    /** The design image, dimmed while pressed. */
    public Drawable getDesignAutocoloredDrawable(String name) {
        Bitmap bitmap = getDesignBitmap(name);
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable pressed = new BitmapDrawable(context.getResources(), bitmap);
        // 128 of 255 is about half opacity while pressed. The default state uses a second drawable
        // so its alpha stays full.
        pressed.setAlpha(128);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), bitmap));
        return drawable;
    }

    /** The design image tinted with the named colors, by state (normal, pressed). */
    public Drawable getDesignColoredDrawable(String name, String colorName, String pressedColorName) {
        // The short form reuses the normal color for the disabled state and tints with SRC_IN.
        return getDesignColoredDrawable(name, colorName, pressedColorName, colorName, PorterDuff.Mode.SRC_IN);
    }

    /** The design image tinted with the named colors, by state (normal, pressed, disabled). */
    public Drawable getDesignColoredDrawable(String name, String colorName, String pressedColorName,
                                             String disabledColorName, PorterDuff.Mode mode) {
        Bitmap bitmap = getDesignBitmap(name);
        if (bitmap == null) {
            return null;
        }
        GOColorManager colors = GOColorManager.from(context);
        StateListDrawable drawable = new StateListDrawable();
        // Disabled comes first so a disabled view keeps its tint when pressed. The selected state
        // reuses the pressed color.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, tinted(bitmap, colors.getColor(disabledColorName), mode));
        drawable.addState(new int[]{android.R.attr.state_pressed}, tinted(bitmap, colors.getColor(pressedColorName), mode));
        drawable.addState(new int[]{android.R.attr.state_selected}, tinted(bitmap, colors.getColor(pressedColorName), mode));
        drawable.addState(new int[]{}, tinted(bitmap, colors.getColor(colorName), mode));
        return drawable;
    }

    private Drawable tinted(Bitmap bitmap, int color, PorterDuff.Mode mode) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // With SRC_IN the bitmap's alpha is kept and its colors are replaced by the filter color,
        // so an icon's shape takes the named color.
        drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
        return drawable;
    }

    /** Plain colors by state (normal, pressed), from the color names. */
    public Drawable getStateListDrawable(String colorName, String pressedColorName) {
        // Colors are read from GOColorManager at call time, so a later color reload does not
        // change the returned drawable.
        GOColorManager colors = GOColorManager.from(context);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors.getColor(pressedColorName)));
        drawable.addState(new int[]{}, new ColorDrawable(colors.getColor(colorName)));
        return drawable;
    }

    public void setImage(String name, ImageView imageView) {
        // A name with no image sets a null drawable, which clears the view.
        imageView.setImageDrawable(getImageDrawable(name));
    }

    /*
     * Remote images
     */

    /** URL of the picture of a schedule object, null without a photo suffix. */
    public static String getScheduleImageUrl(int type, int id, String photoSuffix) {
        if (TextUtils.isEmpty(photoSuffix)) {
            return null;
        }
        // Locale.US keeps the id in ASCII digits. Id 42 with suffix "a" gives "<type name>_42_a",
        // which is then placed in the S3_IMAGE_SCHEDULE format.
        String name = String.format(Locale.US, "%s_%d_%s", GOUtils.getNameForType(type), id, photoSuffix);
        return String.format(Locale.US, GOWebServiceUtils.S3_IMAGE_SCHEDULE, name);
    }

    public void setThumbnailImage(ImageView imageView, int type, int id, String photoSuffix) {
        loadScheduleImage(imageView, type, id, photoSuffix);
    }

    public void setDetailViewImage(ImageView imageView, int type, int id, String photoSuffix) {
        loadScheduleImage(imageView, type, id, photoSuffix);
    }

    public void setDiscoverImage(ImageView imageView, int type, int id, String photoSuffix) {
        loadScheduleImage(imageView, type, id, photoSuffix);
    }

    private void loadScheduleImage(ImageView imageView, int type, int id, String photoSuffix) {
        String url = getScheduleImageUrl(type, id, photoSuffix);
        if (url == null) {
            // Cancelling before clearing keeps a load started earlier for this view from arriving
            // later and replacing the cleared image, as in a recycled list row.
            getPicasso().cancelRequest(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // fit() waits for the view's measured size and scales to it. centerCrop fills that size
        // and trims the overflow.
        getPicasso().load(url).fit().centerCrop().into(imageView);
    }

    private RequestCreator load(String url) {
        // An empty URL becomes null because Picasso throws on an empty path, while a null one only
        // shows the placeholder.
        return getPicasso().load(TextUtils.isEmpty(url) ? null : url);
    }

    public void setImageWithTransform(String url, ImageView imageView, RoundedImageTransformation transformation) {
        load(url).transform(transformation).into(imageView);
    }

    /** Loads the image, showing the named design image meanwhile. */
    public void setImageWithPlaceHolder(String url, ImageView imageView, String placeHolderName) {
        // The placeholder is null when the design image is missing, and then nothing shows while
        // loading.
        load(url).placeholder(getDesignDrawable(placeHolderName)).into(imageView);
    }

    /** Loads the image, showing the named design images meanwhile and on failure. */
    public void setImageWithPlaceHolderAndError(String url, ImageView imageView, String placeHolderName, String errorName) {
        if (imageView == null) {
            return;
        }
        RequestCreator request = load(url).placeholder(getDesignDrawable(placeHolderName));
        // The error drawable is set only when it exists, since Picasso's error() rejects null.
        Drawable error = getDesignDrawable(errorName);
        if (error != null) {
            request = request.error(error);
        }
        request.into(imageView);
    }

    /*
     * Memory
     */

    public void clearMemory() {
        bitmaps.evictAll();
    }

    public void trimMemory(int level) {
        // TRIM_MEMORY_MODERATE and above, including COMPLETE, empties the cache.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            bitmaps.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            // From RUNNING_LOW up to just below MODERATE, such as UI_HIDDEN or BACKGROUND, the
            // cache shrinks to half its current byte total. Least recently used images go first.
            // Lower levels leave the cache untouched.
            bitmaps.trimToSize(bitmaps.size() / 2);
        }
    }

    /** New data may bring new images. */
    @Override
    public void flush(Context context) {
        // Only the local bitmap cache is emptied, so the next lookup reads the files of the new
        // data.
        clearMemory();
    }
}
