/*
 * Carries a tile tap through the aspect's around advice; run takes the listener, view and join
 * point held in state and invokes the tile click body.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelectorPhotoClickClosure extends AroundClosure {
    public SelectorPhotoClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SelectorPhotoClickListener.onClickAroundBody((SelectorPhotoClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
