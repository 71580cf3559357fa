/*
 * Handles the confirmation dialog's cancel button in AddShieldActivity. onClick does not do the
 * work itself: it packs itself, the view and a join point into a closure and passes that to
 * AspectViewClickManager's around-click handler. The code in onClickBody is reached only through
 * that closure. The body re-enables list taps, then dismisses and clears the dialog shared with
 * the activity.
 */
package com.ixvivex.kl.personalhomepage.setting.activity;

import android.view.View;

import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AddShieldActivity$2 implements View.OnClickListener {
  /**
   * Describes the onClick execution for the join point; the static initializer fills it once,
   * before any click can arrive.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;

  static {
    ajc$preClinit();
  }

  AddShieldActivity$2(AddShieldActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    try {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
      AspectViewClickManager manager = AspectViewClickManager.aspectOf();
      Object[] args = new Object[]{this, view, joinPoint};
      manager.methodAroundClick(new AddShieldActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  static final void onClickBody(AddShieldActivity$2 listener, View view, JoinPoint joinPoint) {
    // Setting isClick back to true lets the next tap on a list item open a new dialog.
    listener.activity.isClick = true;
    if (listener.activity.dialogBuilder != null) {
      listener.activity.dialogBuilder.dismiss();
      listener.activity.dialogBuilder = null;
    }
    
  }
  private static void ajc$preClinit() {
    Factory factory = new Factory("AddShieldActivity.java", AddShieldActivity$2.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.setting.activity.AddShieldActivity$2", "android.view.View", "view", "", "void"), 154);
  }

  // Rethrows any throwable unchecked
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  final AddShieldActivity activity;
}
