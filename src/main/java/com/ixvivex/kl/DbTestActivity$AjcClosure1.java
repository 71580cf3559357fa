/*
 * Around-advice closure that unpacks the activity, the clicked view and the join point saved in
 * its state, and runs DbTestActivity's real click body.
 */
package com.ixvivex.kl;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DbTestActivity$AjcClosure1 extends AroundClosure {
    public DbTestActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The run argument is ignored; state is the array given to the constructor, in the order
        // activity, view, join point, and null is returned because the click body is void.
        DbTestActivity.onClick_aroundBody0((DbTestActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
