/*
 * Handles taps on a message's content area. onClick never calls onClickBody directly: the
 * listener, view and join point go into SessionAdapter$5$AjcClosure1, which
 * AspectViewClickManager.methodAroundClick receives. The body runs through that closure and sends
 * the stored view, holder, message and bind-time position to the adapter's onItemClickListener.
 */
package com.ixvivex.kimui.ui.adapter;

import android.view.View;

import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SessionAdapter$5 implements View.OnClickListener {

  final View view;
  final KCommonViewHolder holder;
  final KMessage message;
  final int position;
  final SessionAdapter adapter;

  SessionAdapter$5(SessionAdapter adapter, View view,
      KCommonViewHolder holder, KMessage message, int position) {
    this.adapter = adapter;
    this.view = view;
    this.holder = holder;
    this.message = message;
    this.position = position;
  }

  static final void onClickBody(SessionAdapter$5 listener, View v, JoinPoint joinPoint) {
    // No null check, because setItemClickListener creates this object only when
    // onItemClickListener is non-null. The stored view is the same view the listener was set on.
    listener.adapter.onItemClickListener.onItemClick(listener.view, listener.holder, listener.message, listener.position);
  }

  static {
    Factory factory = new Factory("SessionAdapter.java", SessionAdapter$5.class);
    clickPoint = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.adapter.SessionAdapter$5",
            "android.view.View", "v", "", "void"), 712);
  }


  private static JoinPoint.StaticPart clickPoint;

  @Override
  public void onClick(View view) {
    try {
      JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      Object[] state = {this, view, joinPoint};
      manager.methodAroundClick(new SessionAdapter$5$AjcClosure1(state).linkClosureAndJoinPoint(69648));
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
