/*
 * Bridges AspectJ's AroundClosure to the hide listener's body. run reads its state array in the
 * order listener, view, join point, calls onClick_aroundBody0 and returns null.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SeekBarHideClickListenerAjcClosure1 extends AroundClosure {
    public SeekBarHideClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SeekBarHideClickListener.onClick_aroundBody0((com.ixvivex.kl.view.tab_dropdown.pop.SeekBarHideClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
