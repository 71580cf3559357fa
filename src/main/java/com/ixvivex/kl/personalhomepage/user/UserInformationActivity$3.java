/*
 * Click listener for the edit button that opens EditInformationActivity. onClick does not act
 * directly: it builds a join point from the static part prepared in the static initializer, packs
 * this listener, the view and that point into a closure, and hands it to AspectViewClickManager's
 * around-click advice, which reaches handleClick by proceeding through the closure.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import com.ixvivex.kl.utils.ToActivityUtil;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class UserInformationActivity$3 implements View.OnClickListener {
   /**
    * Static part for the onClick execution join point, set once when the class initializes, so
    * every click reuses it.
    */
   private static JoinPoint.StaticPart tjp = null;
   final UserInformationActivity outer;

   static {
      initJoinPoints();
   }

   UserInformationActivity$3(UserInformationActivity outer) {
      this.outer = outer;
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("UserInformationActivity.java", UserInformationActivity$3.class);
      tjp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.user.UserInformationActivity$3", "android.view.View", "v", "", "void"), 189);
   }

   /**
    * Called from the closure's run; the context field it uses is the activity itself, set in
    * onCreate.
    */
   static final void handleClick(UserInformationActivity$3 listener, View view, JoinPoint point) {
      ToActivityUtil.toActivity(listener.outer.context, EditInformationActivity.class);
   }

   public void onClick(View view) {
      try {
         // the click is routed through the click aspect
         JoinPoint point = Factory.makeJP(tjp, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         Object[] args = new Object[]{this, view, point};
         manager.methodAroundClick((new UserInformationActivity$3$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Rethrows any Throwable unchanged, checked ones included: the cast to T is erased, so nothing
    * is wrapped, and the return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
