/*
 * Lets the around-click advice run NoDataRetryClickListener's click body. run ignores its argument
 * and calls onClick_aroundBody0 with the listener, view and join point stored at construction.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NoDataRetryClickListenerClosure extends AroundClosure {
    public NoDataRetryClickListenerClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        NoDataRetryClickListener.onClick_aroundBody0((NoDataRetryClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
