/*
 * Lets the around advice run the fragment's own click code: run unpacks the fragment, the view and
 * the join point from state and calls NearSinglePersonFragment.onClick_aroundBody0.
 */
package com.ixvivex.kl.main.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NearSinglePersonFragment$AjcClosure1 extends AroundClosure {
   public NearSinglePersonFragment$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      NearSinglePersonFragment.onClick_aroundBody0((NearSinglePersonFragment)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
