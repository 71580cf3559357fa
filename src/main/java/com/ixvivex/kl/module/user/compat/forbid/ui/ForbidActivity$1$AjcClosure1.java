/*
 * Closure that the click aspect runs to carry on with the original click body, using the listener,
 * view and join point stored in its state array.
 */
package com.ixvivex.kl.module.user.compat.forbid.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ForbidActivity$1$AjcClosure1 extends AroundClosure {
    public ForbidActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state order must match the array built in ForbidActivity$1.onClick: listener, then
        // view, then join point. The run argument is ignored.
        ForbidActivity$1.onClick_aroundBody0((ForbidActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
