/*
 * Serves as a base for animation callbacks: a subclass that overrides only onAnimationEnd, for
 * example, still satisfies Animation.AnimationListener, because start and repeat keep the empty
 * bodies below.
 */
package com.allevan.android.goevent.gcframework.view.animation;

import android.view.animation.Animation;

/**
 * Animation listener whose three callbacks do nothing, so a caller overrides only the ones it
 * needs.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
