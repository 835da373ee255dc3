/*
 * Turns color names into ARGB ints and builds Android color state lists and shape drawables from
 * them. load() fills the name map from colors.json at construction and again on every flush().
 * getColor() reads that map first and uses the white/black/transparent rules only for names the
 * map lacks. Every builder goes through getColor(), so a reload changes what later calls return
 * but not drawables already built. The map is guarded by the instance lock, which load() and
 * getColor() share.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.widget.ListView;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colors of the app by name (see ColorNames). They come with the downloaded data as colors.json
 * in the resources path, an object of name -> "#RRGGBB" or "#AARRGGBB". Without it, "white",
 * "black" and "transparent" (with an optional _NN opacity percentage, such as "white_33") keep
 * their meaning and any other name is black.
 */
public class GOColorManager implements GOManager {

    private static final String TAG = "GOColorManager";
    private static final String COLORS_FILE = "colors.json";
    private static final float DEFAULT_CORNER_RADIUS = 4;
    /**
     * Group 1 is the base color and group 2 the optional two-digit percentage. matches() must
     * cover the whole name, so "white_5" and "black_100" fall through to plain opaque black.
     */
    private static final Pattern BASE_COLOR_PATTERN = Pattern.compile("(white|black)(?:_(\\d{2}))?");

    private static GOColorManager instance = null;

    private final Context context;
    /**
     * Name to ARGB int, filled only by load(). Names the map lacks are computed by getColor on
     * every call and never stored.
     */
    private final HashMap<String, Integer> colors = new HashMap<>();

    private GOColorManager(Context context) {
        // The application context is kept because the instance is a process-wide singleton and
        // must not hold an activity.
        this.context = context.getApplicationContext();
        load();
    }

    public static GOColorManager from(Context context) {
        if (instance == null) {
            instance = new GOColorManager(context);
        }
        return instance;
    }

    private synchronized void load() {
        // Cleared first so a reload drops names removed from the file. A missing file leaves the
        // map empty, which puts every name on the fallbacks.
        colors.clear();
        File file = new File(GOFileUtils.getResourcesPath(context), COLORS_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(GOFileUtils.readFile(file));
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Each entry is parsed on its own, so one malformed value loses only that name and
                // the rest still load. Color.parseColor throws IllegalArgumentException for any
                // format it does not accept.
                try {
                    colors.put(name, Color.parseColor(json.getString(name)));
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Bad color " + name, e);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read the colors of " + file, e);
        }
    }

    /*
     * Colors
     */

    public synchronized int getColor(String name) {
        // A configured name always wins, even "white" or "transparent", so the data can redefine
        // the built-in names.
        Integer color = colors.get(name);
        if (color != null) {
            return color;
        }
        // A null name ends here as transparent, before it could reach the regex matcher.
        if (name == null || "transparent".equals(name)) {
            return Color.TRANSPARENT;
        }
        Matcher matcher = BASE_COLOR_PATTERN.matcher(name);
        if (matcher.matches()) {
            int base = "white".equals(matcher.group(1)) ? Color.WHITE : Color.BLACK;
            // The percentage becomes an alpha in 0..255, rounded. "white_33" gives 33 * 255 / 100
            // = 84.15, so alpha 84, and "black_99" gives 252. Without a suffix the alpha is 255.
            int alpha = matcher.group(2) != null ? Math.round(Integer.parseInt(matcher.group(2)) * 255 / 100f) : 255;
            return withAlpha(base, alpha);
        }
        return Color.BLACK;
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps red, green and blue and replaces only the alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The color as shown while pressed: at half its opacity. */
    private static int pressed(int color) {
        // Uses integer halving: an opaque 255 becomes 127, and a fully transparent color stays at
        // 0.
        return withAlpha(color, Color.alpha(color) / 2);
    }

    public int colorNameAsPressedColor(String name) {
        return pressed(getColor(name));
    }

    /** True when a text on this background should be light. */
    public static boolean isColorDark(int color) {
        // Weighted luminance in 0..1. Pure red gives 0.299, which counts as dark and so calls for
        // light text. A gray of 128 gives about 0.502, which does not count as dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /*
     * Color state lists
     */

    public ColorStateList getColorStateList(String name) {
        return getColorStateList(name, name, name);
    }

    /** Colors by state: normal, pressed, selected. */
    public ColorStateList getColorStateList(String name, String pressedName, String selectedName) {
        // A ColorStateList takes the first state set the view matches. Pressed therefore beats
        // selected and checked, and the empty set, placed last, is the default. The checked state
        // reuses the selected color.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {android.R.attr.state_checked}, {}},
                new int[]{getColor(pressedName), getColor(selectedName), getColor(selectedName), getColor(name)});
    }

    /**
     * Has only two states, with the pressed color being the normal one at half opacity. A named
     * color at alpha 255 shows at 127 while pressed.
     */
    public ColorStateList getColorStateListWithPressedColor(String name) {
        int color = getColor(name);
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed(color), color});
    }

    public ColorStateList getButtonTextColorStateList() {
        return getButtonTextColorStateList("button_text", "button_text_pressed", "button_text_disabled");
    }

    /** Colors of a button text by state: normal, pressed (or selected), disabled. */
    public ColorStateList getButtonTextColorStateList(String name, String pressedName, String disabledName) {
        // Not-enabled comes first, so a disabled button keeps the disabled color even while
        // pressed or selected. The selected state reuses the pressed color.
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{getColor(disabledName), getColor(pressedName), getColor(pressedName), getColor(name)});
    }

    /*
     * Drawables
     */

    public StateListDrawable getStateListColorDrawable(String name, String pressedName) {
        // The two-name form shows the normal color when the view is selected or checked.
        return getStateListColorDrawable(name, pressedName, name);
    }

    /** Plain colors by state: normal, pressed, selected. */
    public StateListDrawable getStateListColorDrawable(String name, String pressedName, String selectedName) {
        // StateListDrawable also picks the first matching entry, so the empty default must be
        // added last.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColor(pressedName)));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(getColor(selectedName)));
        drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(getColor(selectedName)));
        drawable.addState(new int[]{}, new ColorDrawable(getColor(name)));
        return drawable;
    }

    private Drawable getRectDrawable(int color, int pressedColor, float cornerRadius) {
        StateListDrawable drawable = new StateListDrawable();
        // Each state gets its own GradientDrawable because one drawable instance holds a single
        // fill color.
        drawable.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor, cornerRadius));
        drawable.addState(new int[]{}, shape(color, cornerRadius));
        return drawable;
    }

    private static GradientDrawable shape(int color, float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(cornerRadius);
        return shape;
    }

    /**
     * Background of a button (colors "button_background" and "button_background_pressed"), its
     * pressed color made from the normal one when autoPressed.
     */
    public Drawable getButtonBackgroundRectDrawable(boolean autoPressed) {
        int color = getColor("button_background");
        // With autoPressed the name "button_background_pressed" is never read, and the normal
        // alpha is halved instead. The corner radius of 0 gives square corners.
        int pressedColor = autoPressed ? pressed(color) : getColor("button_background_pressed");
        return getRectDrawable(color, pressedColor, 0);
    }

    /** Rounded button background of the color, with the corner radius of the dimension resource. */
    public Drawable getButtonRoundedBackgroundDrawableAutoPressed(String name, int cornerRadiusRes) {
        int color = getColor(name);
        // getDimension already returns pixels scaled for the screen, so the radius needs no
        // density conversion here.
        return getRectDrawable(color, pressed(color), context.getResources().getDimension(cornerRadiusRes));
    }

    /**
     * Rounded button background by state (normal, pressed, selected), with a 1 dp border of the
     * border color when given; the corner radius is the dimension resource, or
     * DEFAULT_CORNER_RADIUS dp when 0.
     */
    public Drawable getButtonRoundedBackgroundDrawable(String name, String pressedName, String selectedName,
                                                       String borderName, int cornerRadiusRes) {
        float density = context.getResources().getDisplayMetrics().density;
        // A resource id of 0 means none was given. With density 3 the default radius is 4 * 3 = 12
        // px.
        float radius = cornerRadiusRes != 0 ? context.getResources().getDimension(cornerRadiusRes) : DEFAULT_CORNER_RADIUS * density;
        StateListDrawable drawable = new StateListDrawable();
        // Each state gets its own shape because setColor and setStroke change the drawable they
        // are called on.
        drawable.addState(new int[]{android.R.attr.state_pressed}, bordered(shape(getColor(pressedName), radius), borderName, density));
        drawable.addState(new int[]{android.R.attr.state_selected}, bordered(shape(getColor(selectedName), radius), borderName, density));
        drawable.addState(new int[]{}, bordered(shape(getColor(name), radius), borderName, density));
        return drawable;
    }

    private GradientDrawable bordered(GradientDrawable shape, String borderName, float density) {
        if (borderName != null) {
            // The stroke is about 1 dp in whole pixels and never thinner than one pixel. Density
            // 2.625 rounds to 3 px, and 0.75 rounds to 1 px.
            shape.setStroke(Math.max(1, Math.round(density)), getColor(borderName));
        }
        return shape;
    }

    public Drawable getSpotifyButtonBackgroundRectDrawable() {
        return getRectDrawable(getColor("spotify_green"), getColor("spotify_green_pressed"), 0);
    }

    /*
     * Lists
     */

    public void setListSeparatorColor(ListView listView, String name) {
        // A missing list view is ignored, so callers may pass a view that is not inflated.
        if (listView == null) {
            return;
        }
        listView.setDivider(new ColorDrawable(getColor(name)));
        // setDivider takes the height from the drawable, and a ColorDrawable has no intrinsic
        // height, so the 1 px height must be set after it.
        listView.setDividerHeight(1);
    }

    public void removeDefaultListSeparatorColor(ListView listView) {
        // The null divider plus a 0 height removes both the line and the space it took.
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    @Override
    public void flush(Context context) {
        // Re-reads colors.json, replacing the whole map.
        load();
    }
}
