/*
 * Around closure for PartTimeJobFragment.onClick. It holds the fragment, view and join point
 * array, and when the advice runs it, it forwards them to onClickAroundBody0.
 */
package com.ixvivex.kl.search.job;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * PartTimeJobFragment.onClick 的环绕闭包
 */

public class PartTimeJobFragmentClickAroundClosure extends AroundClosure {
    public PartTimeJobFragmentClickAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts depend on the order fragment, view, join point set in
        // PartTimeJobFragment.onClick; the args parameter is ignored and the result is always
        // null.
        PartTimeJobFragment.onClickAroundBody0((PartTimeJobFragment)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
