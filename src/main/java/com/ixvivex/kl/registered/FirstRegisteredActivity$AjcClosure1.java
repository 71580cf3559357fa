/*
 * Carries the activity, the clicked view and the click's join point. When the click advice
 * proceeds, run unpacks them in that order and calls the click body.
 */
package com.ixvivex.kl.registered;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FirstRegisteredActivity$AjcClosure1 extends AroundClosure {
   public FirstRegisteredActivity$AjcClosure1(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      FirstRegisteredActivity.onClick_aroundBody0((FirstRegisteredActivity)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
