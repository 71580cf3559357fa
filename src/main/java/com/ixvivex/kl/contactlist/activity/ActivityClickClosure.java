/*
 * Wraps an AllGroupsActivity click so the click aspect can run it: run unpacks the activity, the
 * view and the join point from state and calls handleClick.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ActivityClickClosure extends AroundClosure {
    public ActivityClickClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object v = this.state[1];
        AllGroupsActivity.handleClick((AllGroupsActivity) this.state[0], (View) v, (JoinPoint) this.state[2]);
        return null;
    }
}
