/*
 * Gives Animator.AnimatorListener an empty body for each of its four callbacks, so a subclass
 * overrides only the ones it needs; the end callback is the one the class is built around.
 */
package com.eldevel.yuntooapk.base;

import android.animation.Animator;

/**
 * Animator listener whose callbacks do nothing; subclasses override onAnimationEnd.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
