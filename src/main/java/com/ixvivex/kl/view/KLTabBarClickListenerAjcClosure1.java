/*
 * Closure that the click aspect runs to proceed with a KLTabBar item click. run ignores its
 * parameter and passes the listener, view and join point held in state to
 * KLTabBarClickListener.onClickBody.
 */
package com.ixvivex.kl.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KLTabBarClickListenerAjcClosure1 extends AroundClosure {
    public KLTabBarClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        KLTabBarClickListener.onClickBody((KLTabBarClickListener) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
