/*
 * Carries the listener, clicked view and join point captured in DeleteFriendClickListener.onClick;
 * when the click aspect proceeds, run casts them back by position and calls
 * DeleteFriendClickListener.performClick.
 */
package com.ixvivex.kl.conversationlist.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeleteFriendClickClosure extends AroundClosure {
    public DeleteFriendClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DeleteFriendClickListener.performClick((DeleteFriendClickListener) state[0], ((View) state[1]), ((JoinPoint) state[2]));
        return null;
    }
}
