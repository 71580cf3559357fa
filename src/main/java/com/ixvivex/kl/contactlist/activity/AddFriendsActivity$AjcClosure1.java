/*
 * Carries the activity, view and join point captured in onClick so that the click aspect's around
 * advice can run the real click handling through handleClick.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 环绕通知的闭包，执行原始的点击处理
 */
public class AddFriendsActivity$AjcClosure1 extends AroundClosure {
    public AddFriendsActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts depend on onClick packing the state in the order activity, view, join point.
        AddFriendsActivity.handleClick((AddFriendsActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
