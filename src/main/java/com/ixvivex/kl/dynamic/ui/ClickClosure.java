/*
 * Carries a pending activity click to the click aspect: run ignores its own arguments and calls
 * FriendDynamicActivity.handleClick with the stored activity, view and join point.
 */
package com.ixvivex.kl.dynamic.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClickClosure extends AroundClosure {

    public ClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FriendDynamicActivity.handleClick((FriendDynamicActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
