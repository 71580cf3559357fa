/*
 * Wraps the accept listener's click body in an AspectJ around closure. The state array holds the
 * listener, the clicked view and the join point, and run calls the body with them.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NewInviteMsgAdapter$AccepteListener$AjcClosure1 extends AroundClosure
{
  public NewInviteMsgAdapter$AccepteListener$AjcClosure1(Object[] args) { super(args); }
  
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The casts rely on the order in which AccepteListener.onClick packs the array: listener,
    // view, join point.
    NewInviteMsgAdapter.AccepteListener.onClick_aroundBody0((NewInviteMsgAdapter.AccepteListener)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
