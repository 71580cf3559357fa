/*
 * Lets the click aspect run AddShieldActivity$3.onClickBody later; run ignores its own argument
 * and unpacks the stored state as listener, view and join point.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AddShieldActivity$3$AjcClosure1 extends AroundClosure {
  public AddShieldActivity$3$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    AddShieldActivity$3.onClickBody((AddShieldActivity$3) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
