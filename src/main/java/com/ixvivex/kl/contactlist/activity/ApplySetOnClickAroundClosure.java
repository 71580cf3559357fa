/*
 * Closure for the AspectJ around advice on ApplySetSelectedListener.onClick: run() unpacks the
 * listener, the clicked view and the join point from its state and calls applySetClickBody.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ApplySetOnClickAroundClosure extends AroundClosure {
    public ApplySetOnClickAroundClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ((CreateOrModifyGroupActivity.ApplySetSelectedListener) state[0]).applySetClickBody((View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
