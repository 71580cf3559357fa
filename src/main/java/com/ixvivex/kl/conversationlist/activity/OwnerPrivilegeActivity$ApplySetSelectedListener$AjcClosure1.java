/*
 * Around-closure for a join-rule picker row. Its state holds the listener, the clicked view and
 * the join point, in that order, and run forwards them to the listener's static click body, which
 * sends the rule update and closes the picker.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OwnerPrivilegeActivity$ApplySetSelectedListener$AjcClosure1 extends AroundClosure {
    public OwnerPrivilegeActivity$ApplySetSelectedListener$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OwnerPrivilegeActivity.ApplySetSelectedListener listener = (OwnerPrivilegeActivity.ApplySetSelectedListener) state[0];
        View view = (View) state[1];
        JoinPoint joinPoint = (JoinPoint) state[2];
        OwnerPrivilegeActivity.ApplySetSelectedListener.onClick_aroundBody0(listener, view, joinPoint);
        return null;
    }
}
