/*
 * Wraps a JoinClickListener click for the around advice: the constructor stores listener, view and
 * join point, and run passes them to JoinClickListener.onClickBody, returning null.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class JoinClickListenerAjcClosure1 extends AroundClosure {
    public JoinClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        JoinClickListener.onClickBody((JoinClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
