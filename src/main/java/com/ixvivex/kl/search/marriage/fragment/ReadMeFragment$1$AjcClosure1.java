/*
 * Wraps the ReadMeFragment$1 click body as an AspectJ around closure, so the click aspect can run
 * it with the saved listener, view and join point.
 */
package com.ixvivex.kl.search.marriage.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReadMeFragment$1$AjcClosure1 extends AroundClosure {
  public ReadMeFragment$1$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = (Object[])this.state;
    ReadMeFragment$1.onClick_aroundBody0((ReadMeFragment$1) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
