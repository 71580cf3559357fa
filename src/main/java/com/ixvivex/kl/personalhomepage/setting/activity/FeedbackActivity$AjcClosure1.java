/*
 * Holds the activity, view and JoinPoint that FeedbackActivity.onClick packs, and when the click
 * advice proceeds, casts them back in that order and runs onClick_aroundBody0, returning null.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FeedbackActivity$AjcClosure1 extends AroundClosure {
  public FeedbackActivity$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    FeedbackActivity.onClick_aroundBody0((FeedbackActivity) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
