/*
 * Carries the {activity, view, joinPoint} array from AccountSafeActivity.onClick. When run, it
 * casts each slot back, calls AccountSafeActivity.handleClick, and returns null for the void
 * click.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccountSafeActivityClickClosure extends AroundClosure{

    public AccountSafeActivityClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        AccountSafeActivity.handleClick((AccountSafeActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
