/*
 * Wraps one pending click so the click aspect can decide whether to carry it on. run unpacks the
 * activity, view and join point in that order, matching the args array built in onClick, and calls
 * handleClick.
 */
package com.ixvivex.kl.module.user.compat.inputdata.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InputDataActivity$AjcClosure1 extends AroundClosure{
    public InputDataActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        InputDataActivity.handleClick((InputDataActivity)state[0],(View)state[1],(JoinPoint)state[2]);
        return null;
    }
}
