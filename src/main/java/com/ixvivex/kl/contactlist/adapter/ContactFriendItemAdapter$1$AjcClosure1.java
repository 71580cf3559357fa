/*
 * Keeps the listener, the clicked view and the join point in its state array. When run, it hands
 * them to ContactFriendItemAdapter$1.onClick_aroundBody0, so the click's real work happens inside
 * the around-advice. It returns null because that work is void.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ContactFriendItemAdapter$1$AjcClosure1 extends AroundClosure {

    public ContactFriendItemAdapter$1$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        ContactFriendItemAdapter$1.onClick_aroundBody0((ContactFriendItemAdapter$1) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
