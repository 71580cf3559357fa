/*
 * Shakes a view sideways with one translationX animation of length mDuration through the listed
 * keyframe values, played by the BaseEffects animator set.
 */
package com.ixvivex.kl.widget;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {
    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationX", 0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f, 1, 0).setDuration(mDuration)
        );
    }
}
