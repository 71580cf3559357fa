/*
 * Holds the arguments of a cancel click so the around handler can run the click body later. run
 * unpacks the state array as listener, view and join point, then calls onClick_aroundBody0. It
 * returns null because the click returns nothing.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeleteCancelClickListener$AjcClosure1 extends AroundClosure {
   public DeleteCancelClickListener$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      DeleteCancelClickListener.onClick_aroundBody0((DeleteCancelClickListener)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
