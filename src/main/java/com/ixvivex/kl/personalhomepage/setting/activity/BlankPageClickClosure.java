/*
 * AspectJ around-closure that, when the click advice proceeds, calls
 * BlankPageClickListener.handleClick with the listener, view and join point captured at
 * construction.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BlankPageClickClosure extends AroundClosure {
    public BlankPageClickClosure(Object[] args) {
        super(args);

    }

    @Override
    public Object run(Object[] args) {
        // The args given to run are ignored; the state slots must hold the listener, view and join
        // point in that order, as onClick builds them.
        Object[] state = this.state;
        BlankPageClickListener.handleClick((BlankPageClickListener) state[0], (View) state[1],(JoinPoint) state[2]);

        return null;
    }
}
