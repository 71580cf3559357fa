/*
 * Click listener for the top-right more button; its body opens MoreInfoActivity for the friend
 * record the activity has loaded. As with the other profile listeners, onClick wraps this
 * listener, the view and a fresh join point in a closure and passes it to AspectViewClickManager's
 * around-click advice, which runs handleClick by proceeding.
 */
package com.ixvivex.kl.personalhomepage.user;

import android.view.View;

import com.ixvivex.kl.contactlist.activity.MoreInfoActivity;
import com.ixvivex.kuliaobase.aspect.AspectViewClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class UserInformationActivity$4 implements View.OnClickListener {
   private static JoinPoint.StaticPart tjp = null;
   final UserInformationActivity outer;

   static {
      initJoinPoints();
   }

   UserInformationActivity$4(UserInformationActivity outer) {
      this.outer = outer;
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("UserInformationActivity.java", UserInformationActivity$4.class);
      tjp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvivex.kl.personalhomepage.user.UserInformationActivity$4", "android.view.View", "v", "", "void"), 196);
   }

   static final void handleClick(UserInformationActivity$4 listener, View view, JoinPoint point) {
      // friend is filled on an io thread by showButtonByUser; until that lookup returns a record
      // it stays null and the click does nothing.
      if (listener.outer.friend != null) {
         MoreInfoActivity.start(listener.outer, listener.outer.friend);
      }

   }

   public void onClick(View view) {
      try {
         // the click is routed through the click aspect
         JoinPoint point = Factory.makeJP(tjp, this, this, view);
         AspectViewClickManager manager = AspectViewClickManager.aspectOf();
         Object[] args = new Object[]{this, view, point};
         manager.methodAroundClick((new UserInformationActivity$4$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Lets a checked Throwable escape onClick as-is, since the cast to T is erased at run time.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
