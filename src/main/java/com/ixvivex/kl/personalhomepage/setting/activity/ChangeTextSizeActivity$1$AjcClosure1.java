/*
 * Lets the click aspect run the cancel button's click later: run unpacks the stored listener, view
 * and join point and passes them to the cancel body, returning null.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChangeTextSizeActivity$1$AjcClosure1 extends AroundClosure { 

    public ChangeTextSizeActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        ChangeTextSizeActivity$1.onClick_aroundBody0((ChangeTextSizeActivity$1)state[0], (android.view.View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
