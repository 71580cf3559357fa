/*
 * Closure passed to the click aspect: running it takes the activity, view and join point from its
 * state array and calls KVideoActivity.onClickBody.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        KVideoActivity.onClickBody((KVideoActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
