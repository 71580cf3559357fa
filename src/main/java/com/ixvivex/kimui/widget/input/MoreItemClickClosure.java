/*
 * Closure handed to the click advice; run() unpacks the listener, the clicked View and the
 * JoinPoint from its state, in that order, and runs the real click body.
 */
package com.ixvivex.kimui.widget.input;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MoreItemClickClosure extends AroundClosure {
  public MoreItemClickClosure(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    MoreItemClickListener.onClickAroundBody((MoreItemClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
