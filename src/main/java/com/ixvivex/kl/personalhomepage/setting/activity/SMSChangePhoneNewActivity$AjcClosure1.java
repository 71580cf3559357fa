/*
 * Around-closure that unpacks the activity, clicked view and join point from its stored state
 * array, in that order, and runs the real click body when the aspect's advice proceeds.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SMSChangePhoneNewActivity$AjcClosure1 extends AroundClosure {
  public SMSChangePhoneNewActivity$AjcClosure1(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] state) {
    Object[] original = this.state;
    SMSChangePhoneNewActivity target = (SMSChangePhoneNewActivity) original[0];
    View v = (View) original[1];
    JoinPoint thisJoinPoint = (JoinPoint) original[2];
    SMSChangePhoneNewActivity.onClick_aroundBody0(target, v, thisJoinPoint);
    return null;
  }
}
