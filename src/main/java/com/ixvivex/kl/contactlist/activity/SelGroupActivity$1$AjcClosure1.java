/*
 * Closure that the click aspect runs to perform the add-group button's click: run unpacks the
 * listener, view and join point that SelGroupActivity$1.onClick packed into state, and calls
 * onClick_aroundBody0.
 */
package com.ixvivex.kl.contactlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelGroupActivity$1$AjcClosure1 extends AroundClosure {
   public SelGroupActivity$1$AjcClosure1(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      SelGroupActivity$1.onClick_aroundBody0((SelGroupActivity$1)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
