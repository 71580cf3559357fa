/*
 * Adapts the single view's hide body to AspectJ's AroundClosure. run ignores its args, takes
 * listener, view and join point from state in that order, calls onClick_aroundBody0 and returns
 * null.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SingleHideClickListenerAjcClosure1 extends AroundClosure {
    public SingleHideClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SingleHideClickListener.onClick_aroundBody0((com.ixvivex.kl.view.tab_dropdown.pop.SingleHideClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
