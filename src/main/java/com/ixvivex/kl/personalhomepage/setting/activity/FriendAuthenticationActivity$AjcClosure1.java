/*
 * Around-closure for FriendAuthenticationActivity clicks: its state array holds the activity, the
 * clicked view and the join point, and run passes them to onClick_aroundBody0, returning null
 * because that handler returns nothing.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FriendAuthenticationActivity$AjcClosure1 extends AroundClosure {
    public FriendAuthenticationActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FriendAuthenticationActivity.onClick_aroundBody0((FriendAuthenticationActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
