/*
 * Lets the permission advice apply voice mode: run() takes the bar and the JoinPoint from its
 * state and calls switchToVoiceAroundBody.
 */
package com.ixvivex.kimui.widget.input.bar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KChatInputBarVoiceClosure extends AroundClosure {
  public KChatInputBarVoiceClosure(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    KChatInputBar.switchToVoiceAroundBody((KChatInputBar) state[0], (JoinPoint) state[1]);
    return null;
  }
}
