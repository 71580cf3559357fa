/*
 * Handles taps on the root view of every message row. onClick routes the tap through
 * AspectViewClickManager.methodAroundClick inside SessionAdapter$4$AjcClosure1, and only that
 * closure's run reaches onClickBody. The body passes the clicked root view to the adapter's
 * onItemHideKeyboardClickListener, together with the holder, message and position from bind time.
 */
package com.ixvivex.kimui.ui.adapter;

import android.view.View;

import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SessionAdapter$4 implements View.OnClickListener {

  final KCommonViewHolder holder;
  final KMessage message;
  final int position;
  final SessionAdapter adapter;

  SessionAdapter$4(SessionAdapter adapter,
      KCommonViewHolder holder, KMessage message, int position) {
    this.adapter = adapter;
    this.holder = holder;
    this.message = message;
    this.position = position;
  }

  static final void onClickBody(SessionAdapter$4 listener, View v, JoinPoint joinPoint) {
    // Read at tap time, so setting the listener later needs no rebind; a null listener makes the
    // tap do nothing.
    if (listener.adapter.onItemHideKeyboardClickListener != null) {
      listener.adapter.onItemHideKeyboardClickListener.onItemClick(v, listener.holder, listener.message, listener.position);
    }
  }

  static {
    Factory factory = new Factory("SessionAdapter.java", SessionAdapter$4.class);
    clickPoint = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.adapter.SessionAdapter$4",
            "android.view.View", "v", "", "void"), 574);
  }


  private static JoinPoint.StaticPart clickPoint;

  @Override
  public void onClick(View view) {
    try {
      // The join point records this call with this listener as both this and target and the view
      // as the argument.
      JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      Object[] state = {this, view, joinPoint};
      manager.methodAroundClick(new SessionAdapter$4$AjcClosure1(state).linkClosureAndJoinPoint(69648));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  // Rethrows any throwable unchanged, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
