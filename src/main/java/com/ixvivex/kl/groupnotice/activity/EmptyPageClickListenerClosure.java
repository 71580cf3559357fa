/*
 * Holds the state array built in EmptyPageClickListener.onClick; run ignores its own args, unpacks
 * that array into onClickAroundBody and returns null because onClick is void.
 */
package com.ixvivex.kl.groupnotice.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EmptyPageClickListenerClosure extends AroundClosure {
    public EmptyPageClickListenerClosure(Object[] state){
        super(state);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        EmptyPageClickListener.onClickAroundBody((EmptyPageClickListener)state[0],(View)state[1],(JoinPoint)state[2]);
        return null;
    }
}
