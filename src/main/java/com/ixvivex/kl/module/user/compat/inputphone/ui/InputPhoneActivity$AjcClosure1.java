/*
 * Lets the click advice run the activity's click body: run unpacks the activity, View and
 * JoinPoint from the stored state, in that order, and calls onClick_aroundBody0.
 */
package com.ixvivex.kl.module.user.compat.inputphone.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InputPhoneActivity$AjcClosure1 extends AroundClosure {
  public InputPhoneActivity$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    InputPhoneActivity.onClick_aroundBody0((InputPhoneActivity) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
