/*
 * Closure that holds the dialog, the clicked view and its join point in its state array and, when
 * run, passes them to WheelListDialog.onClick_aroundBody0, returning null.
 */
package com.ixvivex.kl.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class  WheelListDialog$AjcClosure1 extends AroundClosure{
    public WheelListDialog$AjcClosure1 (Object[] args){
        super(args);
    }
    public Object run (Object[] args){
        Object[] state = this.state;
        WheelListDialog.onClick_aroundBody0((com.ixvivex.kl.widget.WheelListDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
