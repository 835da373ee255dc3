/*
 * Maps a type to its detail fragment class through DetailViewConfiguration and stores id and type
 * in the fragment's arguments under EXTRA_ID and EXTRA_TYPE. createIntent wraps the same class and
 * arguments in a modal activity intent from FeatureHelper.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;

/**
 * Opens the detail screen of a schedule object (event, artist, venue) from its type and id.
 */
public class GODetailsIntent {

    public static final String EXTRA_ID = "com.allevan.android.goevent.extra.GOEVENT_ID";
    public static final String EXTRA_TYPE = "com.allevan.android.goevent.extra.GOEVENT_TYPE";

    /**
     * @return the detail fragment with its arguments, null for a type without a detail screen.
     */
    public static FeatureHelper.FragmentIntent createFragmentIntent(int type, int id) {
        Class<? extends GOFragment> detailClass = DetailViewConfiguration.getDetailClassForType(type);
        // A type with no detail class gives null here, and createIntent passes that null on.
        if (detailClass == null) {
            return null;
        }
        FeatureHelper.FragmentIntent fragmentIntent = new FeatureHelper.FragmentIntent(detailClass);
        Bundle args = new Bundle();
        args.putInt(EXTRA_ID, id);
        // Both values are stored, so the arguments alone identify the object.
        args.putInt(EXTRA_TYPE, type);
        fragmentIntent.args = args;
        return fragmentIntent;
    }

    /**
     * @return the intent presenting the detail screen modally, null for a type without one.
     */
    public static Intent createIntent(Context context, int type, int id) {
        FeatureHelper.FragmentIntent fragmentIntent = createFragmentIntent(type, id);
        if (fragmentIntent == null) {
            return null;
        }
        // Uses the class and arguments of the FragmentIntent built above.
        return FeatureHelper.createModalFragmentActivity(context, fragmentIntent.clzz, fragmentIntent.args);
    }
}
