/*
 * AspectJ around-closure that unpacks its state array (listener, clicked View, join point) and
 * runs the click body through onClick_aroundBody0, returning null.
 */
package com.ixvivex.kl.chatassistant.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GroupAssistantActivity$1$AjcClosure1 extends AroundClosure {
  public GroupAssistantActivity$1$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    GroupAssistantActivity$1.onClick_aroundBody0((GroupAssistantActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
