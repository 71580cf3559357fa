/*
 * Closure the click aspect proceeds through: run ignores its argument, reads the listener, view
 * and join point from its state, and calls UserInformationActivity$7.handleClick, returning null.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserInformationActivity$7$AjcClosure1 extends AroundClosure {
   public UserInformationActivity$7$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      UserInformationActivity$7.handleClick((UserInformationActivity$7)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
