/*
 * Wraps the delete listener's click body in an AspectJ around closure. Its state holds listener,
 * view and join point, and run replays the body with them and returns null.
 */
package com.ixvivex.kl.contactlist.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NewInviteMsgAdapter$DeleteClickListener$AjcClosure1 extends AroundClosure
{
  public NewInviteMsgAdapter$DeleteClickListener$AjcClosure1(Object[] args) { super(args); }
  
  public Object run(Object[] args) {
    Object[] state = this.state;
    NewInviteMsgAdapter.DeleteClickListener.onClick_aroundBody0((NewInviteMsgAdapter.DeleteClickListener)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
