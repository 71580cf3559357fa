/*
 * Carries the adapter, the clicked view and the join point, so the click aspect can run
 * SwipeBaseQuickAdapter's click body through run, which returns null.
 */
package com.ixvivex.kuliaobase.base.quickadapter.swipe;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SwipeBaseQuickAdapter$AjcClosure1 extends AroundClosure {
   public SwipeBaseQuickAdapter$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      SwipeBaseQuickAdapter.onClick_aroundBody0((SwipeBaseQuickAdapter)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
