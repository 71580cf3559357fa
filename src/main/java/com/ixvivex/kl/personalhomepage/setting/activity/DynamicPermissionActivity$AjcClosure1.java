/*
 * Holds the activity, clicked view and JoinPoint that DynamicPermissionActivity.onClick packs, and
 * when the click aspect proceeds, casts them back in that order and runs onClick_aroundBody0,
 * returning null since the body is void.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DynamicPermissionActivity$AjcClosure1 extends AroundClosure {
  public DynamicPermissionActivity$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    DynamicPermissionActivity.onClick_aroundBody0((DynamicPermissionActivity) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
