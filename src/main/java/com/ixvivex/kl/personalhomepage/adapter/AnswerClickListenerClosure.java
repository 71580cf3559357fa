/*
 * Carries the listener, view and join point that AnswerClickListener packs, and run casts them
 * back in that order to call the click body.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AnswerClickListenerClosure extends AroundClosure {

  public AnswerClickListenerClosure(Object[] args) {
    super(args);
  }

  @Override
  public java.lang.Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    AnswerClickListener.onClick_aroundBody0((AnswerClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
