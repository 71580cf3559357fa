/*
 * Stores the listener, view and join point so the click aspect can invoke
 * GroupSetAdminActivity$2.onClickBody later.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GroupSetAdminActivity$2$AjcClosure1 extends AroundClosure {
    public GroupSetAdminActivity$2$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses the saved state, not run's arguments; the indices follow the array built in
        // onClick.
        GroupSetAdminActivity$2.onClickBody((GroupSetAdminActivity$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
