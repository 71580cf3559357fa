/*
 * Wraps the row-click listener's click body in an AspectJ around closure. Its state holds
 * listener, view and join point, and run calls the body with them.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NewInviteMsgAdapter$ItemClickListener$AjcClosure1 extends AroundClosure
{
  public NewInviteMsgAdapter$ItemClickListener$AjcClosure1(Object[] args) { super(args); }
  
  public Object run(Object[] args) {
    Object[] state = this.state;
    NewInviteMsgAdapter.ItemClickListener.onClick_aroundBody0((NewInviteMsgAdapter.ItemClickListener)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
