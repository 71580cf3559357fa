/*
 * Carries the click state from DismissDialogClickListener into AspectJ's around advice. run
 * ignores its arguments and replays the captured listener, view and join point into
 * onClickAroundBody0, returning null because the click returns void.
 */
package com.ixvivex.kl.contactlist;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DismissDialogClickListenerClosure extends AroundClosure {
    public DismissDialogClickListenerClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DismissDialogClickListener.onClickAroundBody0((DismissDialogClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
