/*
 * Wraps the state captured for one group-row click so that the around-advice in the click aspect
 * can run the listener's real body later. When run is called, it unpacks the listener, the view
 * and the join point from the saved state array and passes them to the static click body.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BlackAddListAdapter$1$AjcClosure1 extends AroundClosure {
    public BlackAddListAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state array is filled by the listener in the order listener, view, join point, and
        // these casts rely on that order.
        Object[] state = this.state;
        BlackAddListAdapter$1.onClick_aroundBody0((BlackAddListAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
