/*
 * Lets the around advice run HealthyFragment's own click handling. run casts its state back to
 * fragment, view and join point and calls HealthyFragment.onClickBody.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HealthyFragmentClickClosure extends AroundClosure {
    public HealthyFragmentClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        HealthyFragment.onClickBody((HealthyFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
