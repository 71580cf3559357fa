/*
 * AspectJ around-closure that, when the click advice proceeds, calls
 * ClearClickListener.handleClick with the listener, view and join point from its state.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClearClickClosure extends AroundClosure {
    public ClearClickClosure(Object[] args) {
        super(args);

    }

    @Override
    public Object run(Object[] args) {
        // The args given to run are ignored; the state order must match what onClick builds.
        Object[] state = this.state;
        ClearClickListener.handleClick((ClearClickListener) state[0], (View) state[1],(JoinPoint) state[2]);

        return null;
    }
}
