/*
 * A feature string is split at its first '?' by getFeaturePath. getFeatureClass resolves the path
 * part by reflection over FEATURE_PACKAGES, and getFeatureArguments turns the query part into a
 * Bundle through the PARAMETERS table. getFragmentIntentForFeature and getIntentForFeature share
 * those steps and differ only in the kind of class they accept, so at most one of them answers for
 * a given class. The two static maps are filled once by the static initializers and only read
 * afterwards.
 */
package com.allevan.android.goevent.derivation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the feature ids of the home-screen table (MobileHomeScreen.feature_url), of the left menu
 * and of the internal:// links into the screen they open.
 * <p>
 * A feature id is the path of the feature's class below the modules package, segments separated
 * by '/', followed by optional arguments:
 * <pre>
 *   &lt;path&gt;/&lt;ClassName&gt;[?&lt;name&gt;=&lt;value&gt;[&amp;&lt;name&gt;=&lt;value&gt;...]]
 * </pre>
 * for instance "schedule/show/daily/ShowsDailyListFragment?filter_tag_ids=3,4&amp;show_timeline=true"
 * is modules.base.schedule.show.daily.ShowsDailyListFragment (the path is looked up below
 * modules.base first, then below modules, so "editorial/HtmlListFragment?list_id=1" is
 * modules.editorial.HtmlListFragment). A GOFragment class gives a FragmentIntent, an Activity class
 * an Intent. The argument names are those of PARAMETERS (case does not matter); values are
 * percent-decoded. "url/&lt;percent-encoded address&gt;" is a web page: it has no FragmentIntent
 * (the caller shows it with GOIntentHelper) and its Intent opens the address.
 */
public class FeatureHelper {

    private static final String TAG = "FeatureHelper";

    /** Name of the GOFragment class hosted by a GOOneFragmentActivity. */
    public static final String EXTRA_FRAGMENT_CLASS = "com.allevan.android.goevent.gcframework.extra.FRAGMENT_CLASS";
    /** Arguments of the fragment hosted by a GOOneFragmentActivity. */
    public static final String EXTRA_FRAGMENT_ARGS = "com.allevan.android.goevent.gcframework.extra.FRAGMENT_ARGS";
    /**
     * Set both in the fragment arguments and on the intent, so the hosted fragment and its
     * activity can each read it.
     */
    public static final String EXTRA_PRESENT_AS_MODAL = "com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL";
    /** Request code of a feature activity that answers with a result. */
    public static final String EXTRA_REQUEST_CODE = "com.allevan.android.goevent.extra.REQUEST_CODE";

    /**
     * Compared with the trimmed path. It is excluded explicitly in getFeatureClass because a url
     * path also contains '/'.
     */
    private static final String URL_FEATURE = "url/";

    /**
     * The order matters: a relative path found under modules.base. is never looked up under
     * modules.
     */
    private static final String[] FEATURE_PACKAGES = {
            "com.allevan.android.goevent.modules.base.",
            "com.allevan.android.goevent.modules."
    };

    /**
     * Chooses both the parser and the Bundle put method used in getFeatureArguments.
     */
    private enum ParameterType {INT, INT_ARRAY, BOOLEAN, STRING}

    private static class Parameter {
        final String key;
        final ParameterType type;

        Parameter(String key, ParameterType type) {
            this.key = key;
            this.type = type;
        }
    }

    /** Feature arguments, by name, with the argument key the feature screens read. */
    private static final Map<String, Parameter> PARAMETERS = new HashMap<>();

    static {
        // The map keys must stay lower case, because getFeatureArguments lower-cases each name
        // before looking it up; a key with a capital letter would never match.
        PARAMETERS.put("restricted_tag_ids", new Parameter("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS", ParameterType.INT_ARRAY));
        PARAMETERS.put("exclude_tag_ids", new Parameter("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS", ParameterType.INT_ARRAY));
        PARAMETERS.put("filter_tag_ids", new Parameter("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS", ParameterType.INT_ARRAY));
        PARAMETERS.put("show_timeline", new Parameter("com.allevan.android.goevent.goframework.args.SHOW_TIMELINE", ParameterType.BOOLEAN));
        PARAMETERS.put("list_id", new Parameter("com.allevan.android.goevent.extra.LIST_ID", ParameterType.INT));
        PARAMETERS.put("id", new Parameter(WebContentFragment.EXTRA_ID, ParameterType.INT));
        PARAMETERS.put("url", new Parameter(WebContentFragment.EXTRA_URL, ParameterType.STRING));
        PARAMETERS.put("map_id", new Parameter("com.allevan.android.goevent.fragment.ARGS_MAP_ID", ParameterType.INT));
    }

    /** Feature activities answering with a result, with the request code the home activity handles. */
    private static final Map<String, Integer> REQUEST_CODES = new HashMap<>();

    static {
        // The key is the path without its query, as returned by getFeaturePath, so
        // "onboarding/OnboardingActivity?x=1" gets this code too.
        REQUEST_CODES.put("onboarding/OnboardingActivity", 8002);
    }

    /**
     * A fragment class to show, with its arguments.
     */
    public static class FragmentIntent {
        public Class<? extends GOFragment> clzz;
        /**
         * Null when built with the constructor alone. getFragmentIntentForFeature always sets it,
         * to an empty Bundle when the feature has no query.
         */
        public Bundle args;

        public FragmentIntent(Class<? extends GOFragment> clzz) {
            this.clzz = clzz;
        }

        public Class<? extends GOFragment> getFragmentClass() {
            return clzz;
        }
    }

    /**
     * @return the fragment of the feature with its arguments, null when the feature is not a
     * fragment (an activity, a url, an unknown class).
     */
    public static FragmentIntent getFragmentIntentForFeature(Context context, String feature) {
        // getFeatureClass returns null for a null feature, a url path or an unknown class, so all
        // three end here.
        Class<?> featureClass = getFeatureClass(feature);
        if (featureClass == null || !GOFragment.class.isAssignableFrom(featureClass)) {
            return null;
        }
        // asSubclass cannot throw here, because the isAssignableFrom check has already passed.
        FragmentIntent fragmentIntent = new FragmentIntent(featureClass.asSubclass(GOFragment.class));
        fragmentIntent.args = getFeatureArguments(feature);
        return fragmentIntent;
    }

    /**
     * @return the intent of a feature that is an activity (carrying EXTRA_REQUEST_CODE when it
     * answers with a result) or a url, null otherwise.
     */
    public static Intent getIntentForFeature(Context context, String feature) {
        // Checked first because getFeaturePath calls indexOf on the string.
        if (feature == null) {
            return null;
        }
        String path = getFeaturePath(feature);
        // The path stops at the first '?', so a web address's own query must be percent-encoded
        // (as %3F) or it is cut off. Any arguments after '?' are ignored for url features.
        if (path.startsWith(URL_FEATURE)) {
            return GOIntentHelper.getUrlIntent(context, Uri.decode(path.substring(URL_FEATURE.length())));
        }
        Class<?> featureClass = getFeatureClass(feature);
        // A GOFragment class gives null here; such features are served by
        // getFragmentIntentForFeature instead.
        if (featureClass == null || !Activity.class.isAssignableFrom(featureClass)) {
            return null;
        }
        Intent intent = new Intent(context, featureClass);
        intent.putExtras(getFeatureArguments(feature));
        // Looked up by the trimmed path, so spaces around the path do not lose the request code.
        Integer requestCode = REQUEST_CODES.get(path);
        if (requestCode != null) {
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode.intValue());
        }
        return intent;
    }

    public static Intent createModalFragmentActivity(Context context, Class<? extends GOFragment> fragmentClass) {
        return createModalFragmentActivity(context, GOOneFragmentActivity.class, fragmentClass, null);
    }

    public static Intent createModalFragmentActivity(Context context, Class<? extends GOFragment> fragmentClass, Bundle args) {
        return createModalFragmentActivity(context, GOOneFragmentActivity.class, fragmentClass, args);
    }

    /**
     * The intent of activityClass presenting fragmentClass modally (from the bottom). The fragment
     * arguments get EXTRA_PRESENT_AS_MODAL too, so the fragment knows how it is shown.
     */
    public static Intent createModalFragmentActivity(Context context,
                                                     Class<? extends GOOneFragmentActivity> activityClass,
                                                     Class<? extends GOFragment> fragmentClass,
                                                     Bundle args) {
        // The caller's Bundle is copied, so the modal flag is not added to it.
        Bundle fragmentArgs = args != null ? new Bundle(args) : new Bundle();
        fragmentArgs.putBoolean(EXTRA_PRESENT_AS_MODAL, true);

        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        intent.putExtra(EXTRA_FRAGMENT_ARGS, fragmentArgs);
        intent.putExtra(EXTRA_PRESENT_AS_MODAL, true);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Example: " schedule/X?a=1" gives "schedule/X". Only the text before the first '?' is kept,
     * with the surrounding whitespace trimmed.
     */
    private static String getFeaturePath(String feature) {
        int query = feature.indexOf('?');
        String path = query >= 0 ? feature.substring(0, query) : feature;
        return path.trim();
    }

    /**
     * The class the feature path names, looked up in each package of FEATURE_PACKAGES in turn.
     */
    private static Class<?> getFeatureClass(String feature) {
        if (feature == null) {
            return null;
        }
        String path = getFeaturePath(feature);
        // A bare name without '/', such as "HtmlListFragment", is never resolved.
        if (!path.contains("/") || path.startsWith(URL_FEATURE)) {
            return null;
        }
        // "editorial/HtmlListFragment" becomes "editorial.HtmlListFragment". It is tried first as
        // modules.base.editorial.HtmlListFragment, then as modules.editorial.HtmlListFragment.
        String className = path.replace('/', '.');
        for (String featurePackage : FEATURE_PACKAGES) {
            try {
                return Class.forName(featurePackage + className);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Logged only when no package in the list has the class.
        Log.w(TAG, "No class for feature " + feature);
        return null;
    }

    private static Bundle getFeatureArguments(String feature) {
        Bundle args = new Bundle();
        // Only the first '?' splits the feature, so any later '?' stays inside the values.
        int query = feature.indexOf('?');
        if (query < 0) {
            return args;
        }
        // Pairs are split before decoding, so an encoded %26 or %3D survives as '&' or '=' inside
        // a value. "&&" produces an empty pair, which the next check skips.
        for (String pair : feature.substring(query + 1).split("&")) {
            int separator = pair.indexOf('=');
            // Skips pairs with no '=' and pairs with an empty name such as "=5". An empty value
            // such as "a=" is kept.
            if (separator <= 0) {
                continue;
            }
            String name = Uri.decode(pair.substring(0, separator)).trim().toLowerCase(Locale.US);
            String value = Uri.decode(pair.substring(separator + 1)).trim();
            Parameter parameter = PARAMETERS.get(name);
            if (parameter == null) {
                Log.w(TAG, "Unknown argument " + name + " in feature " + feature);
                continue;
            }
            try {
                // Bundle puts replace existing entries, so with a repeated name the last valid
                // pair wins.
                switch (parameter.type) {
                    case INT:
                        args.putInt(parameter.key, Integer.parseInt(value));
                        break;
                    case INT_ARRAY:
                        // One bad element makes parseIntArray throw, which drops the whole
                        // argument. For example, "3,x" adds no key at all.
                        args.putIntArray(parameter.key, parseIntArray(value));
                        break;
                    case BOOLEAN:
                        // parseBoolean never throws; any text other than "true" in any letter case
                        // gives false.
                        args.putBoolean(parameter.key, Boolean.parseBoolean(value));
                        break;
                    case STRING:
                        args.putString(parameter.key, value);
                        break;
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "Bad value of " + name + " in feature " + feature, e);
            }
        }
        return args;
    }

    private static int[] parseIntArray(String value) {
        // An empty value gives an empty array rather than a parse error.
        if (TextUtils.isEmpty(value)) {
            return new int[0];
        }
        // split drops trailing empty strings, so "3,4," gives [3, 4]. "3,,4" still fails on the
        // empty middle element.
        String[] parts = value.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }
}
