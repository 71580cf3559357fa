/*
 * Gives the click aspect a way to run the resend tap body: run casts the three state slots back to
 * listener, view and join point and calls SessionAdapter$6.onClickBody.
 */
package com.ixvivex.kimui.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SessionAdapter$6$AjcClosure1 extends AroundClosure {
    public SessionAdapter$6$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SessionAdapter$6 listener = (SessionAdapter$6) state[0];
        SessionAdapter$6.onClickBody(listener, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
