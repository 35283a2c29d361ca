/*
 * Stand-in for FlycoAnimation's BaseAnimatorSet (com.flyco.animation), which no registry serves:
 * an animation of a view built on android.animation.AnimatorSet. Written from its callers.
 */
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {
    protected AnimatorSet animatorSet = new AnimatorSet();

    /** Puts the animators for the given view into animatorSet. */
    public abstract void setAnimation(View view);

    /** Plays the animation on the view and runs onEnd (may be null) when it ends. */
    public void playOn(View view, final Runnable onEnd) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        if (onEnd != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        animatorSet.start();
    }
}
