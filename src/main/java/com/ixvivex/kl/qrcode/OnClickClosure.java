/*
 * Carries the captured listener, view and join point so the click advice can proceed into
 * BackClickListener.onClickBody.
 */
package com.ixvivex.kl.qrcode;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {
    public OnClickClosure(final Object[] state) {
        super(state);
    }

    @Override
    public Object run(final Object[] state) {
        // Reads the array stored at construction, not the run argument.
        BackClickListener.onClickBody((BackClickListener)this.state[0], (View)this.state[1], (JoinPoint)this.state[2]);
        return null;
    }
}
