/*
 * Runs LocationRetryClickListener's click body when the around-click advice calls run. It ignores
 * run's argument and casts the stored state back to listener, view and join point.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationRetryClickListenerClosure extends AroundClosure {
    public LocationRetryClickListenerClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LocationRetryClickListener.onClick_aroundBody0((LocationRetryClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
