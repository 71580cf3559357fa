/*
 * Wraps an activity click for AspectJ around advice: the state array holds the activity, the view
 * and the join point, and run passes them to MoreInfoActivity.handleClick and returns null.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MoreInfoActivityClickClosure extends AroundClosure {
    public MoreInfoActivityClickClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MoreInfoActivity.handleClick((MoreInfoActivity) state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
