/*
 * AspectJ around-closure for HealthyBodyActivity: state holds the activity, clicked View and
 * JoinPoint, and run passes them in that order to onClick_aroundBody0.
 */
package com.ixvivex.kl.healthy.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HealthyBodyActivity$AjcClosure1 extends AroundClosure {
    public HealthyBodyActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        HealthyBodyActivity.onClick_aroundBody0((HealthyBodyActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
