/*
 * Holds the listener, clicked view and join point for one ForwardDialog button click, and replays
 * that click through BuilderButtonClickListener.handleClick when the closure's run is called.
 */
package com.ixvivex.kl.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BuilderButtonClickClosure extends AroundClosure {

    public BuilderButtonClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BuilderButtonClickListener.handleClick((BuilderButtonClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
