/*
 * AspectJ around-closure that, when the click advice proceeds, calls
 * ClearCacheClickListener.handleClick with the listener, view and join point stored at
 * construction.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClearCacheClickClosure extends AroundClosure {
    public ClearCacheClickClosure(Object[] args) {
        super(args);

    }

    @Override
    public Object run(Object[] args) {
        // Arguments to run are ignored; slots 0 to 2 must match the order onClick uses.
        Object[] state = this.state;
        ClearCacheClickListener.handleClick((ClearCacheClickListener) state[0], (View) state[1],(JoinPoint) state[2]);

        return null;
    }
}
