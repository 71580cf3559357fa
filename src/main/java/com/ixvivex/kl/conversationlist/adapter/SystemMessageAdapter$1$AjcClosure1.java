/*
 * An AspectJ around closure: when run, it unpacks the listener, the clicked view and the join
 * point from its state array and calls the listener's real click body. It returns null because
 * that body is void.
 */
package com.ixvivex.kl.conversationlist.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SystemMessageAdapter$1$AjcClosure1 extends AroundClosure {
  public SystemMessageAdapter$1$AjcClosure1(Object[] args) {
            super(args);
        }

  public Object run(Object[] args) {
            Object[] state = this.state;
        
            SystemMessageAdapter$1.onClick_aroundBody0((SystemMessageAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
}
