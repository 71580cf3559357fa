/*
 * Handles a tap on a text bubble whose text contains links. onClick wraps this listener, the view
 * and a fresh join point in SessionAdapter$3$AjcClosure1 and hands it to
 * AspectViewClickManager.methodAroundClick. onClickBody runs only when that closure's run is
 * called. It reports the stored text view to the adapter's item listener, with the holder, message
 * and position captured at bind time.
 */
package com.ixvivex.kimui.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixvivex.kimui.ui.viewholder.KCommonViewHolder;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import ixvivex.com.kimsdk.external.messageimpl.KMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SessionAdapter$3 implements View.OnClickListener {

  final TextView textView;
  final KCommonViewHolder holder;
  final KMessage message;
  final int position;
  final SessionAdapter adapter;

  SessionAdapter$3(SessionAdapter adapter,
      TextView textView, KCommonViewHolder holder, KMessage message,
      int position) {
    this.adapter = adapter;
    this.textView = textView;
    this.holder = holder;
    this.message = message;
    this.position = position;
  }

  static final void onClickBody(SessionAdapter$3 listener, View v, JoinPoint joinPoint) {
    // No null check here, because SessionAdapter attaches this listener only when
    // onItemClickListener is non-null at bind time. The view passed on is the stored text view,
    // not the clicked container v.
    listener.adapter.onItemClickListener.onItemClick(listener.textView, listener.holder, listener.message, listener.position);
  }

  static {
    Factory factory = new Factory("SessionAdapter.java", SessionAdapter$3.class);
    clickPoint = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.ixvivex.kimui.ui.adapter.SessionAdapter$3",
            "android.view.View", "v", "", "void"), 487);
  }


  /**
   * Assigned by the static block above; an initializer added here would run later and replace that
   * value.
   */
  private static JoinPoint.StaticPart clickPoint;

  @Override
  public void onClick(View view) {
    try {
      JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      Object[] state = {this, view, joinPoint};
      manager.methodAroundClick(new SessionAdapter$3$AjcClosure1(state).linkClosureAndJoinPoint(69648));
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
