/*
 * Closure handed to the click aspect for the back button. When the aspect proceeds, run unpacks
 * the listener, the view and the join point in that order and calls BackClickListener.onClickBody.
 */
package com.ixvivex.kimui.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackClickClosure extends AroundClosure {

    public BackClickClosure(Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = getState();
        BackClickListener.onClickBody((BackClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
