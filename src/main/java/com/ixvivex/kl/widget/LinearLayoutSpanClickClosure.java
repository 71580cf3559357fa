/*
 * Holds the span, clicked view and join point for one click, and replays that click through
 * LinearLayoutSpan.handleClick when the closure's run is called.
 */
package com.ixvivex.kl.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinearLayoutSpanClickClosure extends AroundClosure {

    public LinearLayoutSpanClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LinearLayoutSpan.handleClick((LinearLayoutSpan) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
