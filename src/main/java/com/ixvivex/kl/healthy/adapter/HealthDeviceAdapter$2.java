/*
 * Click listener for a row's activate label whose body is routed through the click aspect's around
 * advice rather than run directly. onClick packs itself, the clicked view and a join point into a
 * state array, wraps them in the paired closure and passes it to methodAroundClick. The body,
 * onClick_aroundBody0, runs only when the aspect invokes the closure, and then forwards the stored
 * row position to onActivate.
 */
package com.ixvivex.kl.healthy.adapter;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class HealthDeviceAdapter$2 implements View.OnClickListener {
  private static JoinPoint.StaticPart ajc$tjp_0;

  final HealthDeviceAdapter adapter;

  /**
   * Row position captured when the row was bound, not re-read at click time.
   */
  final int position;

  static {
    ajc$preClinit();
  }

  private static void ajc$preClinit() {
    Factory factory = new Factory("HealthDeviceAdapter.java", HealthDeviceAdapter$2.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.healthy.adapter.HealthDeviceAdapter$2", "android.view.View", "v", "", "void"), 59);
  }

  HealthDeviceAdapter$2(HealthDeviceAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  /**
   * Throws NullPointerException if setOnBtnClickListener was never called on the adapter.
   */
  static final void onClick_aroundBody0(HealthDeviceAdapter$2 listener, View view, JoinPoint joinPoint) { listener.adapter.onHealthBtnClickListener.onActivate(listener.position); }

  public void onClick(View view) {
    try {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
      AspectViewClickManager aspectViewClickManager = AspectViewClickManager.aspectOf();
      Object[] state = new Object[3];
      state[0] = this;
      state[1] = view;
      state[2] = joinPoint;
      aspectViewClickManager.methodAroundClick(new HealthDeviceAdapter$2$AjcClosure1(state).linkClosureAndJoinPoint(69648));
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  // Rethrows any throwable unchanged, without wrapping checked ones
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
