/*
 * Carries a photo tap through the aspect's around advice: run unpacks the listener, view and join
 * point kept in state and calls PhotoClickListener's click body.
 */
package com.ixvivex.kl.dynamic.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PhotoClickClosure extends AroundClosure {
    public PhotoClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PhotoClickListener.onClickAroundBody((PhotoClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
