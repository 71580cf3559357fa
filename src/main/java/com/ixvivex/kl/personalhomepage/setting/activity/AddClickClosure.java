/*
 * Lets the click aspect resume the add button's click: run unpacks the saved listener, view and
 * join point, then calls onClickAround.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AddClickClosure extends AroundClosure {
    public AddClickClosure(Object[] state){super(state);}

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts rely on AddClickListener.onClick building the array in this order: listener,
        // view, join point.
        AddClickListener.onClickAround((AddClickListener)state[0],(View)state[1],(JoinPoint)state[2]);
        return null;
    }
}
