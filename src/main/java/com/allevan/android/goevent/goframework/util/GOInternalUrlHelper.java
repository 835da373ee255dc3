/*
 * Resolves in-app links to intents in three tries: an object detail for a type name and numeric
 * id, then a feature's fragment shown in a modal activity, then the feature's own intent.
 * isAvailable only asks whether this yields an intent.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GODetailsIntent;

/**
 * Links of the form "internal://...", which open a screen of the app:
 * "internal://&lt;type name&gt;/&lt;id&gt;" (event, show, artist, performance, venue) opens that object's
 * detail; "internal://&lt;feature id&gt;" opens the feature, as the menu would.
 */
public class GOInternalUrlHelper {

    private static final String SCHEME = "internal://";

    public static boolean isAvailable(Context context, String url) {
        return getIntent(context, url) != null;
    }

    /**
     * Returns null when the link names nothing the app can open.
     */
    public static Intent getIntent(Context context, String url) {
        // The marker may sit anywhere in the string; whatever comes before it is ignored.
        int start = url.indexOf(SCHEME);
        if (start < 0) {
            return null;
        }
        String path = url.substring(start + SCHEME.length());

        // String.split drops trailing empty parts, so a trailing slash still gives two parts.
        String[] parts = path.split("/");
        // For a path '<type name>/42', the second part is all digits and becomes id 42. A run of
        // digits too large for an int makes parseInt throw.
        if (parts.length == 2 && isTypeName(parts[0]) && parts[1].matches("\\d+")) {
            return GODetailsIntent.createIntent(context, GOUtils.getTypeForName(parts[0]), Integer.parseInt(parts[1]));
        }

        // Any other path, including one with more parts, is treated as a whole feature id.
        FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getFragmentIntentForFeature(context, path);
        if (fragmentIntent != null) {
            return FeatureHelper.createModalFragmentActivity(context, (Class) fragmentIntent.getFragmentClass(), fragmentIntent.args);
        }
        return FeatureHelper.getIntentForFeature(context, path);
    }

    private static boolean isTypeName(String name) {
        return GOUtils.Name.EVENT.equals(name) || GOUtils.Name.SHOW.equals(name) || GOUtils.Name.ARTIST.equals(name)
                || GOUtils.Name.PERFORMANCE.equals(name) || GOUtils.Name.VENUE.equals(name);
    }
}
