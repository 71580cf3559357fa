/*
 * AspectJ around-closure for SearchActivity's click join point. When the click aspect proceeds,
 * run takes the activity, the clicked view and the join point out of state and calls onClickBody.
 */
package com.ixvivex.kl.conversationlist.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchActivity$AjcClosure1 extends AroundClosure {
  public SearchActivity$AjcClosure1(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    SearchActivity activity = (SearchActivity)(this.state[0]);
    View v = (View)(this.state[1]);
    SearchActivity.onClickBody(activity,v,(JoinPoint) this.state[2]);
    return null;
  }
}
