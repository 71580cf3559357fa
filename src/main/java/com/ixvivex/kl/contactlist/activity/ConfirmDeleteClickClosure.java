/*
 * Wraps a confirm-button click for AspectJ around advice: the state array holds the listener, the
 * view and the join point, and run passes them to ConfirmDeleteClickListener.handleClick and
 * returns null.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConfirmDeleteClickClosure extends AroundClosure {
    public ConfirmDeleteClickClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ConfirmDeleteClickListener.handleClick((ConfirmDeleteClickListener) state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
