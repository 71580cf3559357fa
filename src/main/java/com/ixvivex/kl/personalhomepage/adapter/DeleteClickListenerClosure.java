/*
 * Stores the listener, view and join point from DeleteClickListener and, in run, casts them back
 * by index to invoke the delete body.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeleteClickListenerClosure extends AroundClosure {

  public DeleteClickListenerClosure(Object[] args) {
    super(args);
  }

  @Override
  public java.lang.Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    DeleteClickListener.onClick_aroundBody0((DeleteClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
