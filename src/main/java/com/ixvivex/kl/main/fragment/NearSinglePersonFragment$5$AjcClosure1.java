/*
 * Connects the around advice back to the post-screen button: run takes the listener, the view and
 * the join point from the packed state and calls NearSinglePersonFragment$5.onClick_aroundBody0.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NearSinglePersonFragment$5$AjcClosure1 extends AroundClosure {
   public NearSinglePersonFragment$5$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      NearSinglePersonFragment$5.onClick_aroundBody0((NearSinglePersonFragment$5)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
