/*
 * Handles taps on the ivError view of a message row. onClick wraps this listener, the view and a
 * join point in SessionAdapter$6$AjcClosure1 and passes them to
 * AspectViewClickManager.methodAroundClick. onClickBody is reached only through that closure, and
 * it reports the stored error view to the adapter's resend listener with the bind-time holder,
 * message and position.
 */
package com.ixvivex.kimui.ui.adapter;

import android.view.View;

import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SessionAdapter$6 implements View.OnClickListener {

  final View view;
  final KCommonViewHolder holder;
  final KMessage message;
  final int position;
  final SessionAdapter adapter;

  SessionAdapter$6(SessionAdapter adapter, View view,
      KCommonViewHolder holder, KMessage message, int position) {
    this.adapter = adapter;
    this.view = view;
    this.holder = holder;
    this.message = message;
    this.position = position;
  }

  static final void onClickBody(SessionAdapter$6 listener, View v, JoinPoint joinPoint) {
    // Checked when tapped, so the resend listener can be set after binding; while it is null the
    // tap is ignored.
    if (listener.adapter.onItemResendClickListener != null) {
      listener.adapter.onItemResendClickListener.onItemClick(listener.view, listener.holder, listener.message, listener.position);
    }
  }

  static {
    Factory factory = new Factory("SessionAdapter.java", SessionAdapter$6.class);
    clickPoint = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.adapter.SessionAdapter$6",
            "android.view.View", "v", "", "void"), 733);
  }


  private static JoinPoint.StaticPart clickPoint;

  @Override
  public void onClick(View view) {
    try {
      JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      Object[] state = {this, view, joinPoint};
      manager.methodAroundClick(new SessionAdapter$6$AjcClosure1(state).linkClosureAndJoinPoint(69648));
    } catch (Throwable throwable) {
      // onClick cannot declare checked exceptions, so rethrow lets any throwable from the advice
      // leave this method as it is.
      throw rethrow(throwable);
    }
  }

  // Rethrows any throwable unchanged, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
