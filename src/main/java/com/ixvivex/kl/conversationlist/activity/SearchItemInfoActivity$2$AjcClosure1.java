/*
 * AspectJ around-closure for the back-area listener's click join point. When the click aspect
 * proceeds, run takes the listener, view and join point out of state and calls onClickBody, which
 * finishes the activity.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchItemInfoActivity$2$AjcClosure1 extends AroundClosure {
  public SearchItemInfoActivity$2$AjcClosure1(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    SearchItemInfoActivity$2 listener = (SearchItemInfoActivity$2)(this.state[0]);
    View v = (View)(this.state[1]);
    SearchItemInfoActivity$2.onClickBody(listener,v,(JoinPoint) this.state[2]);
    return null;
  }
}
