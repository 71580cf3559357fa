/*
 * Carries a delete-icon tap through the aspect's around advice; run takes the listener, view and
 * join point from state, not from its own args, and calls the delete click body.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelectorDeleteClickClosure extends AroundClosure {
    public SelectorDeleteClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SelectorDeleteClickListener.onClickAroundBody((SelectorDeleteClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
