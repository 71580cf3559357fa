/*
 * Wraps a pending list-item click so the click aspect can run it later: run unpacks the stored
 * listener, view and join point and calls onClick_aroundBody0.
 */
package com.ixvivex.kl.expression.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExpressionAdapter$1$AjcClosure1 extends AroundClosure {
    public ExpressionAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ExpressionAdapter$1.onClick_aroundBody0((ExpressionAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
