/*
 * Around-closure for the activity's click handling. Its state holds the activity, the clicked view
 * and the join point, in that order, and run forwards them to onClick_aroundBody0, which holds the
 * real click logic.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OwnerPrivilegeActivity$AjcClosure1 extends AroundClosure {
    public OwnerPrivilegeActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        OwnerPrivilegeActivity activity = (OwnerPrivilegeActivity) state[0];
        View view = (View) state[1];
        JoinPoint joinPoint = (JoinPoint) state[2];
        OwnerPrivilegeActivity.onClick_aroundBody0(activity, view, joinPoint);
        return null;
    }
}
