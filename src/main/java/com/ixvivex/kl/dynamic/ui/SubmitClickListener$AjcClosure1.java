/*
 * Wraps SubmitClickListener's body so the click aspect can run it: the state array holds the
 * listener, the clicked View and the JoinPoint, unpacked in that order, and run always returns
 * null.
 */
package com.ixvivex.kl.dynamic.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SubmitClickListener$AjcClosure1 extends AroundClosure {
    public SubmitClickListener$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SubmitClickListener.onClick_aroundBody0((SubmitClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
