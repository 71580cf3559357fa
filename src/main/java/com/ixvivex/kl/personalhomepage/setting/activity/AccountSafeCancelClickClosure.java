/*
 * Carries the {listener, view, joinPoint} array from CancelClickListener.onClick. run casts each
 * slot back and calls CancelClickListener.handleClick, which dismisses the dialog, then returns
 * null.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccountSafeCancelClickClosure extends AroundClosure{

    public AccountSafeCancelClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        AccountSafeActivity.CancelClickListener.handleClick((AccountSafeActivity.CancelClickListener) state[0],
                (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
