/*
 * Around closure for the save click: run ignores its argument and unpacks the listener, view and
 * join point, stored in that order, into onClickBody.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SaveClickListenerAjcClosure1 extends AroundClosure {
    public SaveClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SaveClickListener.onClickBody((SaveClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
