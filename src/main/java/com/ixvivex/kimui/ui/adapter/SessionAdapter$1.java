/*
 * Handles taps on a message row's avatar. onClick does not run the body itself. It builds a join
 * point and packs this listener, the view and the join point into SessionAdapter$1$AjcClosure1,
 * then passes that to AspectViewClickManager.methodAroundClick. onClickBody is reached only
 * through the closure's run, and it forwards the tap with the holder, message and position
 * captured at bind time.
 */
package com.ixvivex.kimui.ui.adapter;

import android.view.View;

import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;
import com.ixvivex.kuliaobase.utils.Utils;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SessionAdapter$1 implements View.OnClickListener {

  final KCommonViewHolder holder;
  final KMessage message;
  final int position;
  final SessionAdapter adapter;

  SessionAdapter$1(SessionAdapter adapter,
      KCommonViewHolder holder, KMessage message, int position) {
    this.adapter = adapter;
    this.holder = holder;
    this.message = message;
    this.position = position;
  }

  static final void onClickBody(SessionAdapter$1 listener, View v, JoinPoint joinPoint) {
    // The adapter field is read at tap time, so a listener set after binding still works. Nothing
    // is forwarded while it is null or while Utils.isFastClick returns true.
    if (listener.adapter.onAvatarClickListener != null && !Utils.isFastClick()) {
      listener.adapter.onAvatarClickListener.onItemClick(v, listener.holder, listener.message, listener.position);
    }
  }

  static {
    Factory factory = new Factory("SessionAdapter.java", SessionAdapter$1.class);
    clickPoint = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.adapter.SessionAdapter$1",
            "android.view.View", "view", "", "void"), 381);
  }


  /**
   * Keep this without an initializer: static initializers run in textual order, so one here would
   * overwrite the value the static block above assigns.
   */
  private static JoinPoint.StaticPart clickPoint;

  @Override
  public void onClick(View view) {
    try {
      JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      Object[] state = {this, view, joinPoint};
      manager.methodAroundClick(new SessionAdapter$1$AjcClosure1(state).linkClosureAndJoinPoint(69648));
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
