/*
 * onCreate reads the fragment class name from the intent, loads the class by reflection and passes
 * it to replaceFragment. The activity finishes when the class is missing, is not a GOFragment or
 * cannot be created. The hosted fragment also calls replaceFragment to swap itself for another:
 * the old fragment is marked inactive and the new one active, then the transaction is committed
 * into R.id.content_frame. The fragment field points to the fragment last committed, and back
 * presses go to it first.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;

/**
 * Activity showing one GOFragment, whose class name and arguments come in the extras
 * FeatureHelper.EXTRA_FRAGMENT_CLASS and FeatureHelper.EXTRA_FRAGMENT_ARGS (see
 * FeatureHelper.createModalFragmentActivity). With FeatureHelper.EXTRA_PRESENT_AS_MODAL it leaves
 * by sliding out to the bottom.
 */
public class GOOneFragmentActivity extends GOFragmentActivity implements GOBaseActivity {

    private static final String TAG = "GOOneFragmentActivity";

    protected GOFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_one_fragment_activity);
        // Comes after setContentView because setupMenuBar looks for the toolbar in the layout.
        setupMenuBar();

        // On recreation the fragment manager has already restored the fragment into content_frame,
        // so only the reference is taken back and no new instance is made.
        if (savedInstanceState != null) {
            fragment = (GOFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return;
        }
        String className = getIntent().getStringExtra(FeatureHelper.EXTRA_FRAGMENT_CLASS);
        try {
            Class<? extends GOFragment> fragmentClass = Class.forName(className).asSubclass(GOFragment.class);
            if (replaceFragment(fragmentClass, getIntent().getBundleExtra(FeatureHelper.EXTRA_FRAGMENT_ARGS)) == null) {
                finish();
            }
        } catch (ClassNotFoundException | ClassCastException | NullPointerException e) {
            Log.e(TAG, "No fragment to show: " + className, e);
            finish();
        }
    }

    @Override
    public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args) {
        try {
            // Requires a public no-argument constructor; otherwise getConstructor throws, null is
            // returned and the current fragment stays.
            GOFragment newFragment = fragmentClass.getConstructor().newInstance();
            newFragment.setArguments(args);
            if (fragment != null) {
                fragment.onFragmentInactive();
            }
            newFragment.onFragmentActive();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, newFragment, fragmentClass.getName());
            // Commits while allowing state loss, so a swap after the state was saved does not
            // throw.
            transaction.commitAllowingStateLoss();
            fragment = newFragment;
            return newFragment;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot create " + fragmentClass.getName(), e);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment's onBackPressed returns true, the activity stays open.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        if (isPresentedAsModal()) {
            // Called right after finish so that the closing transition uses these animations.
            overridePendingTransition(R.anim.stay_fixed, R.anim.push_out_to_bottom);
        }
    }

    protected boolean isPresentedAsModal() {
        return getIntent().getBooleanExtra(FeatureHelper.EXTRA_PRESENT_AS_MODAL, false);
    }

    @Override
    public String getMetricsViewName() {
        // The hosted fragment sends the view metric of the screen.
        return NO_ANALYTICS;
    }
}
