/*
 * Lets the click aspect run the avatar tap body: run takes the listener, clicked view and join
 * point from state, in that slot order, and calls SessionAdapter$1.onClickBody.
 */
package com.ixvivex.kimui.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SessionAdapter$1$AjcClosure1 extends AroundClosure {
    public SessionAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SessionAdapter$1 listener = (SessionAdapter$1) state[0];
        SessionAdapter$1.onClickBody(listener, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
