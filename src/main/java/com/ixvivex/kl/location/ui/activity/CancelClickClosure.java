/*
 * Bundles a cancel click's listener, view and join point so that, when run, this closure hands
 * them on to CancelClickListener.performCancel.
 */
package com.ixvivex.kl.location.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CancelClickClosure extends AroundClosure{
    public CancelClickClosure(Object[] state) { super(state); }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CancelClickListener.performCancel((CancelClickListener) state [0], (View) state [1], (JoinPoint) state [2]);
        return null;
    }
}
