/*
 * Closure handed to the click aspect for the select button. When the aspect proceeds, run unpacks
 * the listener, the view and the join point and calls SelectClickListener.onClickBody.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelectClickClosure extends AroundClosure {

    public SelectClickClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        SelectClickListener.onClickBody((SelectClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
