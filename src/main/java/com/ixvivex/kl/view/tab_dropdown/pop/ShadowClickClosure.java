/*
 * Carries the bottom-area click body as an AspectJ closure: run ignores its args and calls
 * ShadowClickListener.onClickBody with the listener, view and join point in the order onClick
 * stored them.
 */
package com.ixvivex.kl.view.tab_dropdown.pop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShadowClickClosure extends AroundClosure {

    public ShadowClickClosure(Object[] state)           {super(state);}

    @Override
    public Object run(Object[] args) {ShadowClickListener.onClickBody((ShadowClickListener) state[0], (View) state[1], (JoinPoint) state[2]); return null;}

   
}
