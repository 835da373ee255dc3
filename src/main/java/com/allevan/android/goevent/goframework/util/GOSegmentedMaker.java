/*
 * Packs several tab fragments into one arguments Bundle and turns that Bundle into a segmented
 * control that swaps fragments. createSegmentedFragment starts with the first class and tab index
 * 0. createSegmentedView, given the same arguments later, draws one segment per name; on a tap it
 * asks the GOBaseActivity to replace the fragment with the chosen class and a rebuilt Bundle
 * carrying the new index. Each fragment in the chain receives the full tab arrays, so the control
 * can be rebuilt from any tab's arguments.
 */
package com.allevan.android.goevent.goframework.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedView;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.GOFragment;

public class GOSegmentedMaker {

    private final static String LOG_TAG = "GOSegmentedMaker";

    /**
     * Opens on the first class, which is cast without a runtime check and so has to be a
     * GOFragment subclass; an empty classNames array throws ArrayIndexOutOfBoundsException.
     */
    public static FeatureHelper.FragmentIntent createSegmentedFragment(String[] names, Class<?>[] classNames, Bundle[] bundles) {
        final FeatureHelper.FragmentIntent intent = new FeatureHelper.FragmentIntent((Class<? extends GOFragment>) classNames[0]);
        intent.args = buildTabsBundle(names, classNames, bundles, false);
        return intent;
    }

    private static Bundle buildTabsBundle(String[] names, Class<?>[] classNames, Bundle[] bundles, final boolean keepTabs) {
        if (names.length != classNames.length && classNames.length != bundles.length) {
            throw new IllegalArgumentException("names, classNames and Bundles are not the same length");
        }

        final Bundle fragmentArgs = new Bundle();
        // These keys are what isSegmentedFragment and createSegmentedView read back.
        fragmentArgs.putBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED", true);
        fragmentArgs.putInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", 0);
        fragmentArgs.putStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES", names);
        fragmentArgs.putSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES", classNames);
        fragmentArgs.putParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES", bundles);
        if (bundles != null && bundles[0] != null) {
            // The first tab's own arguments are merged into the shared bundle so the first
            // fragment sees them directly. A null bundles[0] is skipped.
            fragmentArgs.putAll(bundles[0]);
        }
        return fragmentArgs;
    }

    /**
     * A Bundle counts as segmented only when TAB_ENABLED is true; null or a missing key gives
     * false.
     */
    public static boolean isSegmentedFragment(final Bundle arguments) {
        return arguments != null && arguments.getBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED");
    }

    /**
     * Logs and returns null when the activity is not a GOBaseActivity, because tab switches go
     * through its replaceFragment. The arguments must be non-null and must carry the keys written
     * by buildTabsBundle.
     */
    public static GCSegmentedView createSegmentedView(final FragmentActivity activity, final Bundle arguments) {

        if (!(activity instanceof GOBaseActivity)) {
            Log.e(LOG_TAG, "You are not allowed to create a Segment view from an Activity that does not implement GOBaseActivity");
            return null;
        }

        final GCSegmentedView segmentedView;

        // Read once here; both callbacks use this captured value, so the view stays tied to the
        // tab its fragment was created for.
        final int currentId = arguments.getInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", 0);

        segmentedView = new GCSegmentedView(activity, new GCSegmentedView.OnSegmentSelectedListener() {

            @Override
            public void createSegments(GCSegmentedView segmentedView) {
                final String[] names = arguments.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");

                if (names != null) {
                    int i = 0;
                    for (String name : names) {
                        // Segment ids are array indexes, which lets onSegmentSelected index the
                        // class and bundle arrays by id; e.g. names A, B, C give ids 0, 1, 2.
                        segmentedView.addItem(name, i, name).setSelected(i == currentId);
                        i++;
                    }
                }
            }

            @Override
            public void onSegmentSelected(View view, int id) {
                // Tapping the tab already shown does nothing.
                if (currentId != id) {
                    final Object[] classes = (Object[]) arguments.getSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES");
                    final Parcelable[] bundles = arguments.getParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES");
                    final String[] names = arguments.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");

                    final Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED", true);
                    fragmentArgs.putInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", id);
                    fragmentArgs.putStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES", names);
                    fragmentArgs.putSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES", classes);
                    fragmentArgs.putParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES", bundles);
                    // Same merge as in buildTabsBundle, applied to the chosen tab, e.g. id 2 adds
                    // the keys of bundles[2]. They are added last, so a key of the same name in a
                    // tab's Bundle overrides the tab keys set above.
                    if (bundles != null && bundles[id] != null) {
                        fragmentArgs.putAll((Bundle) bundles[id]);
                    }

                    ((GOBaseActivity)activity).replaceFragment( (Class<? extends GOFragment>) classes[id], fragmentArgs);
                }
            }
        });

        return segmentedView;
    }
}
