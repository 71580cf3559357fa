package com.ixvivex.kl.widget;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Entrance animations of NiftyDialogBuilder.
 */
public enum Effectstype {
    FadeIn, Shake, Slit;

    public BaseEffects getAnimator() {
        switch (this) {
            case Shake:
                return new Shake();
            case Slit:
                return new Slit();
            default:
                return new BaseEffects() {
                    @Override
                    protected void setupAnimation(View view) {
                        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration));
                    }
                };
        }
    }
}
