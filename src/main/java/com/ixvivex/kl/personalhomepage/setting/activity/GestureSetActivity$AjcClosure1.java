/*
 * Around-closure for GestureSetActivity clicks: run takes the activity, the clicked view and the
 * join point from its state array and passes them to onClick_aroundBody0, then returns null.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GestureSetActivity$AjcClosure1 extends AroundClosure {
    public GestureSetActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GestureSetActivity.onClick_aroundBody0((GestureSetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
