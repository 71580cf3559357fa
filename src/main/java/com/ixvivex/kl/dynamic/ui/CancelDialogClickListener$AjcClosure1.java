/*
 * Wraps CancelDialogClickListener's dismiss body so the click aspect can run it: the state array
 * holds the listener, the clicked View and the JoinPoint, which run unpacks in that order and
 * passes on, always returning null.
 */
package com.ixvivex.kl.dynamic.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CancelDialogClickListener$AjcClosure1 extends AroundClosure {
    public CancelDialogClickListener$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CancelDialogClickListener.onClick_aroundBody0((CancelDialogClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
