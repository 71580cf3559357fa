/*
 * Carries the {listener, view, joinPoint} array from EnsureClickListener.onClick. run casts each
 * slot back and calls EnsureClickListener.handleClick, which reads the password field and starts
 * verification, then returns null.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccountSafeEnsureClickClosure extends AroundClosure{

    public AccountSafeEnsureClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        AccountSafeActivity.EnsureClickListener.handleClick((AccountSafeActivity.EnsureClickListener) state[0],
                (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
