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
        // args is ignored. The state captured at construction must be {listener, view, joinPoint}
        // in that order.
        Object[] obj = this.state;
        LocationRetryClickListener.onClick_aroundBody0((LocationRetryClickListener) obj[0], (View) obj[1], (JoinPoint) obj[2]);
        return null;
    }
}
