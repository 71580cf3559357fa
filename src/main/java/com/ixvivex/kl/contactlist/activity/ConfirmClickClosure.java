/*
 * Wraps a confirm click on the quit/dissolve dialog so the click aspect can run it: run unpacks
 * the listener, view and join point and calls onConfirm.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfirmClickClosure extends AroundClosure {
    public ConfirmClickClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object v = this.state[1];
        ConfirmClickListener.onConfirm((ConfirmClickListener) this.state[0], (View) v, (JoinPoint) this.state[2]);
        return null;
    }
}
