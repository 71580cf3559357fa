/*
 * Bridges the click advice to KChatInputBar: run() takes the bar, the clicked View and the
 * JoinPoint from the state array and calls onClickAroundBody, returning null.
 */
package com.ixvivex.kimui.widget.input.bar;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KChatInputBarClickClosure extends AroundClosure {
  public KChatInputBarClickClosure(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    KChatInputBar.onClickAroundBody((KChatInputBar) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}
