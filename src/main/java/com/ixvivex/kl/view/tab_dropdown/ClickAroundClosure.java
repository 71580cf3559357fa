/*
 * Wraps a tab click's listener, view and join point so the click aspect's around advice can run
 * the click body later.
 */
package com.ixvivex.kl.view.tab_dropdown;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClickAroundClosure extends AroundClosure {
    public ClickAroundClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Ignores args and uses state in the order onClick packed it.
        KLDropdownTabBar$1.onClick_aroundBody0((KLDropdownTabBar$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
