/*
 * Wraps the activate click body as an AspectJ around-closure, so the click aspect can run it later
 * with the stored listener, view and join point.
 */
package com.ixvivex.kl.healthy.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HealthDeviceAdapter$2$AjcClosure1 extends AroundClosure {
  public HealthDeviceAdapter$2$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Slots are read in the order onClick filled them: listener, view, join point.
    Object[] state = (Object[]) this.state;
    HealthDeviceAdapter$2.onClick_aroundBody0((HealthDeviceAdapter$2)state[0],(android.view.View)state[1],(org.aspectj.lang.JoinPoint)state[2]);
    return null;
  }
}
