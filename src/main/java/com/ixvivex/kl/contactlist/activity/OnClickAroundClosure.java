/*
 * Closure for the AspectJ around advice on the activity's onClick: run() unpacks the activity, the
 * clicked view and the join point from its state and calls onClickBody.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickAroundClosure extends AroundClosure {
    public OnClickAroundClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        CreateOrModifyGroupActivity.onClickBody((CreateOrModifyGroupActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
