/*
 * Runs the click when the advice proceeds: run ignores its argument and passes the listener, view
 * and join point captured at construction, in that order, to handleClick.
 */
package com.ixvivex.kl.search.marriage.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BlankPageClickListenerAjcClosure1 extends AroundClosure {
    public BlankPageClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BlankPageClickListener.handleClick((BlankPageClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
