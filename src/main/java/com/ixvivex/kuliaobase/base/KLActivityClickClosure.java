/*
 * Around closure that, when run, takes the BackClickListener, View and JoinPoint stored at state
 * indexes 0–2 and calls onClickAroundBody with them; its run arguments are ignored and it returns
 * null.
 */
package com.ixvivex.kuliaobase.base;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KLActivityClickClosure extends AroundClosure {

   public KLActivityClickClosure(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      KLActivity.BackClickListener.onClickAroundBody((KLActivity.BackClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
      return null;
   }
}
