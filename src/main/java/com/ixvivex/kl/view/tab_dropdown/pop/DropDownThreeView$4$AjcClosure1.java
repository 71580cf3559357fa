/*
 * Wraps one shadow-area click as an AspectJ around closure: when the aspect proceeds, run unpacks
 * the stored listener, view and join point and calls onClickAroundBody with them.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DropDownThreeView$4$AjcClosure1 extends AroundClosure {
    public DropDownThreeView$4$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DropDownThreeView$4.onClickAroundBody((DropDownThreeView$4) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
