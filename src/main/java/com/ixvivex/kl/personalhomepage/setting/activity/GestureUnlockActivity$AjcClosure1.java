/*
 * Around-closure for GestureUnlockActivity clicks: run unpacks the activity, the clicked view and
 * the join point from its state array, calls onClick_aroundBody0 with them, and returns null.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GestureUnlockActivity$AjcClosure1 extends AroundClosure {
    public GestureUnlockActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GestureUnlockActivity.onClick_aroundBody0((GestureUnlockActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
