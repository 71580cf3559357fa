/*
 * Closure that the click aspect's around advice runs to proceed with the click. run ignores its
 * parameter and calls AddNewGroupClickListener.onClickBody with the listener, view and join point
 * that the constructor stored in state.
 */
package com.ixvivex.kl.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AddNewGroupClickListenerAjcClosure1 extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        AddNewGroupClickListener.onClickBody((AddNewGroupClickListener) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }

    public AddNewGroupClickListenerAjcClosure1(Object[] args) {
        super(args);
    }
}
